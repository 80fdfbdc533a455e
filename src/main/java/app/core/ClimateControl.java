package app.core;

/**
 * Client of the auxiliary-heater cloud: session, car list, heater status, instant start and
 * departure program. Results reach the registered listeners per call type.
 */
public interface ClimateControl {
    /** The request types, one listener callback each. */
    enum HeaterCall { Login, GetCars, Status, LastMessages, LastSchedule, StartHeater, ProgramHeater, CancelProgram }

    /** Heater modes; the order is the one of the mode spinner and of stored control entries. */
    enum HeaterMode { AUTO, HEAT, COOL, OFF }

    Boolean isLoggedIn();

    String getCarsPageUrl();

    String getBaseUrl();

    String getUsersUrl();

    String getLoginUrl();

    String getRegisterUrl();

    String getLastRequestId();

    void login(String username, String password);

    void loginWithStoredCredentials();

    void logout();

    void addListener(ApiService listener);

    void removeListener(ApiService listener);

    void getCarsAsync();

    void getLastMessagesAsync(String carId);

    void getStatusAsync(String carId);

    void getLastSchedule(String carId);

    void programHeaterAsync(String carId, int time, String temperature, int duration);

    void cancelProgramAsync(String carId);

    void startHeaterAsync(String carId, HeaterMode heaterMode, int duration);

    void setProgramForId(String carId, int time, String temperature, int duration);

    String[] getProgramForId(String carId);

    long[] getControlForId(String carId);
}
