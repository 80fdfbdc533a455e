/*
 * Exposes an androidx ActivityResultRegistry through a single getter.
 */
package app.core;

import androidx.activity.result.ActivityResultRegistry;

public interface ResultRegistryOwner {
    ActivityResultRegistry getActivityResultRegistry();
}
