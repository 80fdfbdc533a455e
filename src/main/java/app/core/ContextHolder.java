/*
 * Exposes an underlying Android Context through a single getter.
 */
package app.core;

import android.content.Context;

public interface ContextHolder {
    Context getBaseContext();
}
