package app.core;

/**
 * Callback that receives one CustomerProfile once a result is available.
 */
public interface ResultListener {

    void onResult(CustomerProfile customerProfile);

}
