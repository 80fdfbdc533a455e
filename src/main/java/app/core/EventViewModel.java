/*
 * A base view model whose subclasses handle events of type T through onEvent.
 */
package app.core;

import androidx.lifecycle.ViewModel;

public abstract class EventViewModel<T> extends ViewModel {
    public abstract void onEvent(T event);
}
