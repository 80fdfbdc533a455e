/*
 * Returns a file's name with its last extension removed, after Kotlin-style null checks on the
 * argument and on the name.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

class FileExtensionsKt extends FileExtensionsBase {

    public static String nameWithoutExtension(File $this$nameWithoutExtension) {
        Intrinsics.checkNotNullParameter($this$nameWithoutExtension, "$this$nameWithoutExtension");
        String name = $this$nameWithoutExtension.getName();
        Intrinsics.checkNotNullExpressionValue(name, "name");
        // "archive.tar.gz" becomes "archive.tar". A name with no dot is returned whole, because
        // the name itself is the missing-delimiter value.
        return kotlin.text.StringsKt.substringBeforeLast(name, ".", name);
    }
}
