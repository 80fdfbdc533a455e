package app.core;

/**
 * Keeps the state that the service partner and service lead screens report (1 after a favourite
 * service partner was chosen, 2 after the automatic service lead settings were left); start()
 * reads the stored state at app start. Nothing in the tree reads the state back yet.
 */
public final class ScreenStateManager {
    private static final ScreenStateManager instance = new ScreenStateManager();
    private int state;

    public static ScreenStateManager getInstance() {
        return instance;
    }

    public void start() {
        state = PreferenceStore.INSTANCE.getInt("screen_state", 0);
    }

    public void setState(int state) {
        this.state = state;
        PreferenceStore.INSTANCE.setInt("screen_state", state);
    }

    public void setScreenState(int state) {
        setState(state);
    }
}
