package app.core;

import java.io.File;

class FileExtensionsKt extends FileExtensionsBase {

    public static String nameWithoutExtension(File $this$nameWithoutExtension) {
        Intrinsics.checkNotNullParameter($this$nameWithoutExtension, "$this$nameWithoutExtension");
        String name = $this$nameWithoutExtension.getName();
        Intrinsics.checkNotNullExpressionValue(name, "name");
        // Cuts at the last dot, so "a.tar.gz" gives "a.tar".
        return StringUtils.substringBeforeLast(name, ".", null, 2, null);
    }
}
