package app.core;

/**
 * The source file an element comes from; NO_SOURCE_FILE stands for none.
 */
public interface SourceFile {
    SourceFile NO_SOURCE_FILE = new SourceFile() {
    };
}
