/*
 * Immutable two-value pair with null-aware equality, an XOR hash and a first=second text form.
 */
package app.core;

import java.io.Serializable;

final class KeyValuePair2<K, V> implements Serializable {

    public final K first;
    public final V second;

    public KeyValuePair2(K first, V second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        // Matches any KeyValuePair2 whatever its type arguments, since generics are erased at
        // runtime.
        if (other instanceof KeyValuePair2) {
            return ((this.first == null ? ((KeyValuePair2) other).first == null : this.first.equals(((KeyValuePair2) other).first)) && (this.second == null ? ((KeyValuePair2) other).second == null : this.second.equals(((KeyValuePair2) other).second))) ? true : false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XOR makes swapped pairs hash alike, and equal parts cancel: (x, x) and (null, null) both
        // hash to 0.
        return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second != null ? this.second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return this.first + "=" + this.second;
    }
}
