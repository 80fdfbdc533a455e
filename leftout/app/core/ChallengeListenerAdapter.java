/*
 * Abstract ProfileListener whose nine callbacks all have empty bodies, so a subclass overrides
 * only the events it cares about and ignores the rest.
 */
package app.core;

public abstract class ChallengeListenerAdapter implements ProfileListener {
    @Override
    public void onChangeProfileResult(ProfileResult eventData) {
}

    @Override 
    public void onGetProfileResult(ProfileResult eventData) {
}

    @Override 
    public void onCarportResult(ProfileResult eventData) {
}

    @Override 
    public void onDeleteProfileResult(ProfileResult eventData) {
}

    @Override 
    public void onConsentResult(ProfileResult eventData) {
}

    @Override 
    public void onUpdate(ProfileResult eventData) {
}

    /**
     * The success flag is ignored here as well; a subclass that needs it must override this
     * method.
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
