package app.core;

import java.util.List;

/**
 * Read-only view over a TypeNode exposing entries, summary, schedule, owner and emptiness.
 */
public interface ScheduleSource extends TypeNode {
    List<DataProvider> getEntries();
    ActionContext getSummary();
    Classifier getSchedule();
    boolean isEmpty();
    Owner getOwner();
}
