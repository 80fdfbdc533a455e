package app.core;

/**
 * A simple type of the type model, as the built-ins hand it out.
 */
public abstract class SimpleType extends ActionResult {
}
