package app.core;

/**
 * Every callback receives the ProfileResult that raised it, so one listener can serve several
 * senders.
 */
public interface EventListener {
    void onUpdate( ProfileResult sender );
    void onUpdateWithFlag( ProfileResult sender, boolean i );
    void onChangeProfileResult( ProfileResult sender );
    void onGetProfileResult( ProfileResult sender );
    void onCarportResult( ProfileResult sender );
    void onDeleteProfileResult( ProfileResult sender );
    void onConsentResult( ProfileResult sender );
    void onReset( ProfileResult sender );
    void onRefresh( ProfileResult sender );
}
