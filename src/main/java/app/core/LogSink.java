/*
 * Text output target with two single-string entry points, log and write.
 */
package app.core;

public interface LogSink {

    void log(String message);

    void write(String message);

}
