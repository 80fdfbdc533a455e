/*
 * Static argument checks that throw IllegalArgumentException or NullPointerException. The message
 * is converted with String.valueOf, so a null message becomes "null". Each checker returns its
 * checked value, so it can be used inline in an assignment.
 */
package app.core;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Objects;

public final class Preconditions {

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static String checkNotEmpty(String str, Object errorMessage) {
        // Null fails with NullPointerException before the emptiness test; "" fails with
        // IllegalArgumentException.
        checkNotNull(str, errorMessage);
        checkArgument(!TextUtils.isEmpty(str), errorMessage);
        return str;
    }

    public static void checkArgumentFormat(boolean expression, String template, Object... args) {
        if (!expression) {
            // The template is formatted only when the check fails.
            throw new IllegalArgumentException(String.format(template, args));
        }
    }

    public static String checkNotEmptyIfPresent(String str, Object errorMessage) {
        // Null is accepted as absent; only a present but empty string is rejected.
        if (str != null) {
            checkNotEmpty(str, errorMessage);
        }
        return str;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }

    public static <T extends Collection<?>> T checkNotEmptyCollection(T collection, Object errorMessage) {
        checkNotNull(collection, errorMessage);
        checkArgument(!collection.isEmpty(), errorMessage);
        return collection;
    }

    public static <T> T requireNonNullValue(T obj) {
        // Objects.requireNonNull throws a NullPointerException without a message.
        Objects.requireNonNull(obj);
        return obj;
    }
}
