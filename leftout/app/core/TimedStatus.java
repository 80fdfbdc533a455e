package app.core;

/**
 * Adds a timestamp and an integer status to a RecordWriter.
 */
public interface TimedStatus extends RecordWriter {

    long getTimestamp();

    int getStatus();

}
