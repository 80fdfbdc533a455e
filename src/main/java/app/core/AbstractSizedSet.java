/*
 * Abstract set whose final size() delegates to computeSize, so subclasses supply the element count
 * there.
 */
package app.core;

import java.util.AbstractSet;

public abstract class AbstractSizedSet<E> extends AbstractSet<E> implements ModelMarker {
    protected AbstractSizedSet() {
    }

    public abstract int computeSize();

    @Override
    public final int size() {
        return computeSize();
    }
}
