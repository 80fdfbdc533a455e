package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the home screens about points gained outside a challenge (trip points): they show the
 * points dialog (ChallengeSimpleDialog mode 3). Points recorded while no home screen listens wait
 * until the next dispatchPending()/refresh(). Challenge points get their own challenge dialog.
 */
public final class Callbacks implements LevelChangeListener {
    private static final Callbacks instance = new Callbacks();
    private final List<DialogCallback> callbacks = new CopyOnWriteArrayList<>();
    private int pendingPoints;

    /** A home screen (drawer or bottom bar) that shows the points dialog. */
    public interface DialogCallback {
        void showChallenge(int points);
    }

    public static Callbacks getInstance() {
        return instance;
    }

    public void start() {
        ScoreManager.INSTANCE.addListener(this);
    }

    public void addCallback(DialogCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(DialogCallback callback) {
        callbacks.remove(callback);
    }

    public void addListener(DialogCallback callback) {
        addCallback(callback);
    }

    public void removeListener(DialogCallback callback) {
        removeCallback(callback);
    }

    @Override
    public void onLevelChanged(ChallengeLevel previousLevel, ChallengeLevel newLevel) {
    }

    @Override
    public void onScoreChanged(Achievement score) {
        if (score.getPoints() > 0 && score.getChallengeId() <= 0) {
            synchronized (this) {
                pendingPoints += score.getPoints();
            }
            new Handler(Looper.getMainLooper()).post(this::dispatchPending);
        }
    }

    public void refresh() {
        dispatchPending();
    }

    /** Hands the points gathered so far to the listening screens, once. */
    public void dispatchPending() {
        int points;
        synchronized (this) {
            if (pendingPoints <= 0 || callbacks.isEmpty()) return;
            points = pendingPoints;
            pendingPoints = 0;
        }
        for (DialogCallback callback : callbacks) callback.showChallenge(points);
    }
}
