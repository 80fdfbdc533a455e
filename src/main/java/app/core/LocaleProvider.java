/*
 * An interface exposing an untyped raw object and a Locale looked up by an int index.
 */
package app.core;

import java.util.Locale;

interface LocaleProvider {
    Object getRaw();

    Locale get(int i);
}
