/*
 * Receives a string result on success or a text on error.
 */
package app.core;

public interface TextCallback {

    void onSuccess(String result);

    void onError(String text);

}
