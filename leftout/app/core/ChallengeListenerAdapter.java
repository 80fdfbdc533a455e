package app.core;

/**
 * Empty listener callbacks, so a subclass overrides only those it needs and ignores the rest.
 */
public abstract class ChallengeListenerAdapter implements ProfileListener {
    @Override
    public void onStart2(ProfileResult eventData) {
}

    @Override 
    public void onStop2(ProfileResult eventData) {
}

    @Override 
    public void onResume2(ProfileResult eventData) {
}

    @Override 
    public void onPause2(ProfileResult eventData) {
}

    @Override 
    public void onDestroy2(ProfileResult eventData) {
}

    @Override 
    public void onUpdate(ProfileResult eventData) {
}

    /**
     * The success flag is ignored unless a subclass overrides this.
     */
    @Override 
    public void onUpdateWithFlag(ProfileResult eventData, boolean success) {
}

    @Override 
    public void onReset(ProfileResult eventData) {
}

    @Override 
    public void onRefresh(ProfileResult eventData) {
}
}
