/*
 * Contract extending ExtendedContract with getters for settings, session and storage.
 */
package app.core;

public interface DataProvider extends ExtendedContract {

    public Classifier getSettings();

    public Session getSession();

    public ActionContext getStorage();
}
