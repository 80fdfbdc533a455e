/*
 * Base for a callable reference that may be bound to a receiver. Constructors fix the receiver,
 * owner class, name, signature and top-level flag. getReflected lazily asks the subclass's
 * computeReflected for a reflected KCallable and caches it, and reflectOrThrow rejects a cached
 * result that is this reference itself.
 */
package app.core;

import kotlin.reflect.KCallable;

import java.io.Serializable;

public abstract class CallableReference implements KCallable, Serializable {

    /**
     * Default receiver for the no-argument constructor, so an unbound reference holds this shared
     * marker rather than null.
     */
    public static final Object NO_RECEIVER = NoReceiver.INSTANCE;
    private final boolean isTopLevel;
    private final String name;
    private final Class owner;
    protected final Object receiver;
    /**
     * Transient, so a deserialized copy starts empty and recomputes on its first getReflected
     * call.
     */
    private transient KCallable reflected;
    private final String signature;

    private static class NoReceiver implements Serializable {
        private static final NoReceiver INSTANCE = new NoReceiver();
    }

    public CallableReference() {
        this(NO_RECEIVER);
    }

    protected CallableReference(Object receiver) {
        // Leaves owner, name and signature null, so getOwner and getName then return null.
        this(receiver, null, null, null, false);
    }

    protected CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public Object getBoundReceiver() {
        return this.receiver;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getSignature() {
        return this.signature;
    }

    public ReferenceOwner getOwner() {
        Class c = this.owner;
        if (c == null) {
            return null;
        }
        if (this.isTopLevel) {
            return Reflection.topLevelOwner(c);
        }

        return Reflection.classOwner(c);
    }

    protected abstract KCallable computeReflected();

    // Computed once and cached
    public KCallable getReflected() {
        KCallable function = this.reflected;
        if (function != null) {
            return function;
        }
        // A null result is not cached, so computeReflected runs again on the next call.
        function = computeReflected();
        this.reflected = function;
        return function;
    }

    // Fails when no separate reflected object could be computed
    protected KCallable reflectOrThrow() {
        KCallable function = getReflected();
        // If getReflected yields null, null != this holds and null is returned rather than an
        // error.
        if (function != this) {
            return function;
        }
        throw new UnsupportedReflectionError();
    }
}
