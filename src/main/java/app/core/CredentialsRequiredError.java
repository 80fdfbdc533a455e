/*
 * A Volley error built from a network response; its message becomes a fixed credentials prompt
 * when an intent is held, otherwise Volley's own message.
 */
package app.core;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class CredentialsRequiredError extends VolleyError {
    private Intent intent;

    public CredentialsRequiredError(NetworkResponse response) { super(response); }

    @Override
    public String getMessage() {
        return (intent != null ? "User needs to (re)enter credentials." : super.getMessage());
    }
}
