package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;

/**
 * Base of the fragments that the home hosts show (HomeFragment and its subclasses). The home
 * overlay controller reports to it, and the tutorial eyecatcher is shown through it.
 */
public class HostFragment extends Fragment {

    /**
     * Called by HomeOverlayController once the home overlays are handled.
     */
    public void onOverlayDone() {
    }

    /**
     * Queues the dialog on a dialog-queue activity, else shows it at once.
     */
    public void showDialog(EyecatcherDialogFragment dialog) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseDialogActivity) {
            ((BaseDialogActivity) activity).enqueueDialog(dialog);
        } else if (activity != null) {
            dialog.show(getParentFragmentManager(), dialog.getClass().getSimpleName());
        }
    }
}
