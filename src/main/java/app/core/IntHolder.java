/*
 * A serializable, mutable box for one int that prints as that number.
 */
package app.core;

import java.io.Serializable;

public final class IntHolder implements Serializable {

    public int value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
