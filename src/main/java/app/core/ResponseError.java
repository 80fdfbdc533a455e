/*
 * A VolleyError subtype, built either empty or from a NetworkResponse passed straight to
 * VolleyError.
 */
package app.core;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ResponseError extends VolleyError {

    public ResponseError() {
        super();

    }


    public ResponseError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

}
