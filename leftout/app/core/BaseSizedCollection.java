package app.core;

import java.util.AbstractCollection;

/**
 * size() is final and always delegates to getSize(); override that instead.
 */
public abstract class BaseSizedCollection<E> extends AbstractCollection<E> implements Sized
{
    protected BaseSizedCollection() {
    }
    
    public abstract int getSize();
    
    @Override
    public final int size() {
        return this.getSize();
    }
}
