package app.core;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;

/**
 * Posted by the trip list 5 s after it is created: offers the pro values eyecatcher over the list
 * if it is still pending. The list is held weakly, so a closed screen shows nothing.
 */
public class ScrollRunnable implements Runnable {

    private final WeakReference<Fragment> fragmentRef;

    public ScrollRunnable(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        EyecatcherDialogFragment eyecatcher = ProValuesEyecatcher.Helper.getEyecatcherIfPending(fragment);
        if (eyecatcher != null) {
            eyecatcher.show(fragment.getChildFragmentManager(), eyecatcher.getTag());
        }
    }
}
