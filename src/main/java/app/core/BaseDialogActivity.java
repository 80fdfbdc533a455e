package app.core;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;
import de.daldazo.weconnect.ui.utils.DialogManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base class for Activities which are able to handle a queue of dialogs and which keep
 * a web view for the app.
 */
@SuppressLint("Registered")
public class BaseDialogActivity extends AppCompatActivity {
	/**
	 * Each dialog is paired with an optional order; a null order skips the DestinationDialogCheck.canShow
	 * check.
	 */
	private final Queue<Pair<EyecatcherDialogFragment, Integer>> pendingDialogs = new LinkedList<>();
	/**
	 * While true, showNextDialog returns at once and queued dialogs stay queued.
	 */
	private boolean paused = false;
	private EyecatcherDialogFragment currentDialog;

	private WebView webView;

	private boolean hasDialogFragment() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Destroys the current web view, if any, and creates a new one if requested.
	 */
	private void recreateWebView(boolean start) {
		// The old web view is destroyed before the reference is dropped. A new one is built from
		// the application instance, not this activity.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		if (start) {
			webView = new WebView(AvaCarApp.getInstance());
		}
	}

	/**
	 * Prevents duplicates in pendingDialogs
	 */
	private boolean isQueued(EyecatcherDialogFragment dialog) {
		for (Pair<EyecatcherDialogFragment, Integer> d : pendingDialogs) {
			if (d.first.equals(dialog)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the next dialog with pending requests if all criteria are met
	 */
	public void showNextDialog() {
		if (paused) {
			return;
		}
		// Shows a dialog only when none of ours is open, the queue is non-empty, DialogManager is
		// not enabled and no DialogFragment is attached.
		if ((currentDialog == null)
				&& !pendingDialogs.isEmpty()
				&& !DialogManager.instance.isEnabled()
				&& !hasDialogFragment()) {
			Pair<EyecatcherDialogFragment, Integer> dialog = pendingDialogs.poll();
			if (dialog != null) {
				// The entry was already polled, so a dialog that cannot be shown is discarded, not
				// re-queued. Recursion ends because each call removes one entry.
				if (dialog.second != null && !DestinationDialogCheck.canShow(this, dialog.second)) {
					// Try again
					showNextDialog();
					return;
				}
				currentDialog = dialog.first;
				currentDialog.show(getSupportFragmentManager(), EyecatcherDialogFragment.TAG);

				currentDialog.addListener(new EyecatcherDialogFragment.EyecatcherListener() {
					@Override
					public void onPositiveClicked() {

					}

					@Override
					public void onNegativeClicked() {

					}

					@Override
					public void onClose() {
						Pair<EyecatcherDialogFragment, Integer> nextDialog = pendingDialogs.peek();

						// If the closed dialog is at the queue head again, that entry is dropped
						// and nothing new is scheduled. Otherwise the next dialog is tried 500 ms
						// later.
						if (nextDialog != null && nextDialog.first.equals(currentDialog)) {
							pendingDialogs.poll();
							currentDialog = null;
						} else {
							currentDialog = null;
							new Handler().postDelayed(this::showNext, 500);
						}
					}

					private void showNext() {
						showNextDialog();
					}
				});
			}
		}
	}

	/**
	 * Resumes the dialog queue and allows showing pending messages.
	 */
	public void resumeDialogQueue() {
		paused = false;
		showNextDialog();
	}

	/**
	 * Enqueues a new dialog for showing with a delay if needed.
	 */
	public void enqueueDialogWithDelay(EyecatcherDialogFragment dialog, int delay) {
		enqueueDialogWithPriority(dialog, delay, null);
	}

	/**
	 * Enqueues a new dialog to the end of the queue with a delay of 500 ms.
	 */
	public void enqueueDialog(EyecatcherDialogFragment dialog) {
		enqueueDialogWithDelay(dialog, 500);
	}

	/**
	 * Schedules showing the next dialog from the pending queue with a delay.
	 */
	public void scheduleDialogShow(int delay) {
		// Every enqueue schedules its own attempt, so several attempts can be pending. Each one
		// re-checks all conditions.
		new Handler().postDelayed(this::showNextDialog, delay);
	}

	/**
	 * Dismisses and clears the current dialog if it is added.
	 */
	public void dismissCurrentDialog() {
		if (currentDialog != null && currentDialog.isAdded()) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

	/**
	 * Enqueues a new dialog for showing with a delay and an order if needed.
	 */
	public void enqueueDialogWithPriority(EyecatcherDialogFragment dialog, int delay, Integer order) {
		// Null, already queued and currently shown dialogs are ignored, so each dialog appears at
		// most once.
		if (dialog == null || isQueued(dialog) || dialog.equals(currentDialog)) {
			return;
		}
		pendingDialogs.add(new Pair<>(dialog, order));
		scheduleDialogShow(delay);
	}

	/**
	 * Helper method for changing the language - applies the chosen language to the
	 * resources of both the Application and the Activity.
	 */
	protected void applyLanguage() {
		Language language = AvaCarApp.getChosenLanguage();
		if (language != null) {
			VwcLogger.debug("Language: ",language.getLanguageCode());
			final Resources resources = AvaCarApp.getInstance().getResources();
			final Resources appResources = this.getResources();

			recreateWebView(true);

			final Configuration currentConfiguration = LocaleConfigs.createConfiguration(language);
			appResources.updateConfiguration(currentConfiguration, appResources.getDisplayMetrics());
			resources.updateConfiguration(currentConfiguration, resources.getDisplayMetrics());

			// Update date time formats
			DateUtils.initFormats();
		} else {
			VwcLogger.debug("Language: ","null");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyLanguage();
	}

	//region LifeCycle
	@Override
	protected void onPause() {
		super.onPause();
		// Stop showing queued dialogs until resumed
		pause();
		// The web view is destroyed while paused. onResume builds a new one only when a language
		// is chosen.
		recreateWebView(false);
		DialogManager.instance.reset();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance().handlePermissionResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The language is applied before the queue resumes, so dialogs shown on resume use the
		// updated resources.
		applyLanguage();
		resumeDialogQueue();
		DialogManager.instance.disable();
	}
	//endregion

	/**
	 * Pauses the dialog queue
	 */
	public void pause() {
		paused = true;
	}
}
