/*
 * ViewModelStoreOwner is a single-method contract for types that supply a ViewModelStore to their
 * callers.
 */
package app.core;

import androidx.lifecycle.ViewModelStore;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
