/*
 * Tests whether a character sequence is empty or consists only of whitespace, walking its index
 * range with Kotlin iterators and CharsKt.isWhitespace.
 */
package app.core;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;

class TextBlankKt extends TextFunctionsBase {

    /**
     * Length zero returns true without iterating; otherwise the first non-whitespace character
     * returns false and reaching the last index returns true. A null argument fails the Intrinsics
     * check with an exception.
     */
    public static final boolean isBlank(CharSequence $receiver) {
        boolean z;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        if ($receiver.length() != 0) {
            Iterable $receiver$iv = StringsKt.getIndices($receiver);
            boolean z2 = $receiver$iv instanceof Collection;
            if (!z2 || !((Collection) $receiver$iv).isEmpty()) {
                Iterator it = $receiver$iv.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        z = true;
                        break;
                    }
                    if (!CharsKt.isWhitespace($receiver.charAt(((IntIterator) it).nextInt()))) {
                        z = false;
                        break;
                    }
                }
            } else {
                z = true;
            }
            if (!z) {
                return false;
            }
        }
        return true;
    }
}
