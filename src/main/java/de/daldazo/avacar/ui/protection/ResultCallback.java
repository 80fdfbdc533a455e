/*
 * Single-method generic callback for one result, so a lambda can implement it.
 */
package de.daldazo.avacar.ui.protection;

public interface ResultCallback<T>
{
    void accept(T result);
}
