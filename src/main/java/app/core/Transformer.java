/*
 * Declares a switchable step that maps an ActionResult to another one.
 */
package app.core;

public interface Transformer {
    public boolean isActive();

    public ActionResult transform(ActionResult actionResult);
}
