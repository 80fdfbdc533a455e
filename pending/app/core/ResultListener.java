package app.core;

/**
 * Delivers a result code together with two string values.
 */
public interface ResultListener
{
    void onResult(int code, String first, String second);
}
