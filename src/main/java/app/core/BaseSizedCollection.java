/*
 * Abstract mutable collection whose final size() delegates to getSize(), so subclasses supply
 * their element count through that one method.
 */
package app.core;

import java.util.AbstractCollection;

import kotlin.jvm.internal.markers.KMutableCollection;

public abstract class BaseSizedCollection<E> extends AbstractCollection<E> implements KMutableCollection
{
    protected BaseSizedCollection() {
    }
    
    public abstract int getSize();
    
    @Override
    public final int size() {
        return this.getSize();
    }
}
