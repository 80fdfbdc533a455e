/*
 * Wraps TireRouter so its back, dispatcher, lifecycle-owner and view-model-store setters are
 * final, and rejects null for the dispatcher, owner and store before passing each to the parent.
 */
package app.core;

import android.content.Context;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

public class LifecycleBackDispatcher extends TireRouter {
    public LifecycleBackDispatcher(Context context) {
        super(context);
        // This check runs after super(context), so the parent constructor receives the argument
        // before it is validated.
        Intrinsics.checkParameterNotNull(context, "context");
    }


    @Override
    public final void setBackEnabled(boolean value) {
        // Takes a primitive, so unlike the other setters there is no null check.
        super.setBackEnabled(value);
    }


    @Override
    public final void setOnBackPressedDispatcher(OnBackPressedDispatcher value) {
        Intrinsics.checkParameterNotNull(value, "dispatcher");
        super.setOnBackPressedDispatcher(value);
    }


    @Override
    public final void setLifecycleOwner(LifecycleOwner value) {
        Intrinsics.checkParameterNotNull(value, "owner");
        super.setLifecycleOwner(value);
    }


    @Override
    public final void setViewModelStore(ViewModelStore value) {
        Intrinsics.checkParameterNotNull(value, "viewModelStore");
        super.setViewModelStore(value);
    }
}
