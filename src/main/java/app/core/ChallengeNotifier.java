/*
 * Reacts to trip-pause events by recording the latest challenge completion time in preferences and
 * then, unless the activity reports startup done, showing a challenge dialog after a delay. The
 * delayed path runs on a new thread that sleeps two seconds and looks the challenge up by id. It
 * shows the dialog only when the challenge exists and is not yet notified, and the activity is
 * neither finishing nor paused. showChallenge shows a points dialog immediately, but only while
 * startup is not done.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import de.daldazo.weconnect.ui.MainActivity;

public final class ChallengeNotifier implements TripEventListener, Callbacks.DialogCallback
{
    private final MainActivity activity;
    private final String tag;
    
    public ChallengeNotifier(final MainActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.tag = ChallengeNotifier.class.getSimpleName();
    }
    
    private final void scheduleChallengeDialog(final long challengeId) {
        if (this.activity.isStartupDone()) {
            return;
        }
        // A separate thread keeps the two-second sleep off the caller's thread.
        new Thread(() -> showChallengeAfterDelay(challengeId, this)).start();
    }
    
    private static final void showChallengeAfterDelay(final long n, final ChallengeNotifier challengeNotifier) {
        Intrinsics.checkNotNullParameter(challengeNotifier, "this$0");
        // wait before showing the dialog
        try {
            Thread.sleep(2000L);
        }
        catch (final InterruptedException ex) {
            // Restores the interrupt flag that catching the exception cleared; the lookup and
            // dialog still proceed after an early wake.
            VwcLogger.logThrowable(ex);
            Thread.currentThread().interrupt();
        }
        final Challenge byId = ChallengeRepository.instance.findChallenge(n);
        if (byId != null && !byId.isNotified()) {
            VwcLogger.debug(challengeNotifier.tag, Intrinsics.stringPlus("Showing challenge #", n));
            if (!challengeNotifier.getActivity().isFinishing() & !challengeNotifier.getActivity().isPaused()) {
                final ChallengeSimpleDialog instance = ChallengeSimpleDialog.newInstance(n, 2);
                final MainActivity activity = challengeNotifier.getActivity();
                instance.show(activity.getSupportFragmentManager(), "ChallengeDialog");
            }
        }
    }
    
    @Override
    public void showChallenge(final int n) {
        if (!this.activity.isStartupDone()) {
            final ChallengeSimpleDialog instanceWithPoints = ChallengeSimpleDialog.newInstanceWithPoints(-1L, 3, n);
            final MainActivity activity = this.activity;
            instanceWithPoints.show(activity.getSupportFragmentManager(), "");
        }
    }
    
    @Override
    public void onTripPaused(final Challenge challenge) {
        Intrinsics.checkNotNullParameter(challenge, "challenge");
        final PreferenceStore instance = PreferenceStore.INSTANCE;
        // Keeps the stored value from going backwards: stored 500 with completedAt 300 leaves 500.
        instance.setLong("last_score_notification_shown", Math.max(challenge.getCompletedAt(), instance.getLong("last_score_notification_shown")));
        this.scheduleChallengeDialog(challenge.getId());
    }
    
    public final MainActivity getActivity() {
        return this.activity;
    }
}
