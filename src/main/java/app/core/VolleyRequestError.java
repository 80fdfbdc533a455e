/*
 * A VolleyError subclass that adds no fields or methods of its own.
 */
package app.core;

import com.android.volley.VolleyError;

public class VolleyRequestError extends VolleyError {
}
