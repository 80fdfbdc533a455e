/*
 * Contract for objects whose long timestamp can be read and replaced.
 */
package de.daldazo.avacar.persistence;

public interface TimestampHolder {
    long getTimestamp();

    void setTimestamp(long timestamp);
}
