/*
 * Volley error type whose constructors wrap either a thrown cause or a network response.
 */
package app.core;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ApiError extends VolleyError {

  public ApiError(Throwable cause) {
    super(cause);
  }

  public ApiError(NetworkResponse networkResponse) {
    super(networkResponse);
  }
}
