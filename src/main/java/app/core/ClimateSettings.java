/*
 * Declares a heater client whose calls named Async return nothing, so their results reach the
 * caller only through the HeaterListener objects passed to addListener. A caller therefore
 * registers a listener before calling and removes it with removeListener when done.
 * getSelectedCarId, getProgramForId, getControlForId and the URL getters answer directly.
 */
package app.core;

/**
 * The heater-cloud client of the onboarding login (HeaterManager), with HeaterListener callbacks.
 */
public interface ClimateSettings {
    /** Heater modes, in the order of stored control entries. */
    enum ClimateMode { AUTO, HEAT, COOL, OFF }

    void addListener(HeaterListener listener);

    void removeListener(HeaterListener listener);

    void login(String username, String password);

    String getSelectedCarId();

    void logout();

    void cancelProgramAsync(String carId);

    void getCarsAsync();

    void getLastMessagesAsync(String carId);

    void setProgramForId(String carId, int mtime, String stime, int runtime);

    void getStatusAsync(String carId);

    void programHeaterAsync(String carId, int mtime, String preferredTime, int runtime);

    void startHeaterAsync(String carId, ClimateMode mode, int runtime);

    void getLastScheduleAsync(String carId);

    String[] getProgramForId(String carId);

    long[] getControlForId(String carId);

    String getBaseUrl();

    String getLoginUrl();

    String getRegisterUrl();

    String getUsersUrl();

    String getCarsUrl();
}
