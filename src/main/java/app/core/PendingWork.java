/*
 * Mutable holder pairing a work name with its WorkManager input Data.
 */
package app.core;

import androidx.work.Data;

public class PendingWork {
    public String name;
    public Data inputData;
}
