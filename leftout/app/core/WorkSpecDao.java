/*
 * Declares the data-access operations for stored work entries. Entries are read back as
 * SettingItem records, found by string id, state, tag, row limit or a start time, and written by
 * insert, delete and per-id updates of state, enqueue time and running status.
 */
package app.core;

import android.annotation.SuppressLint;

import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.List;

/**
 * Turns off Android lint's unknown-nullness warnings for the whole interface, so no parameter or
 * return here states whether it may be null.
 */
@SuppressLint({"UnknownNullness"})
public interface WorkSpecDao {
    int countWorkSpecs();

    void deleteWorkSpec(String id);

    List<SettingItem> getAllWorkSpecs();

    List<SettingItem> getEnqueuedWorkSpecs();

    SettingItem getWorkSpec(String workSpecId);

    List<SettingItem.IdAndState> getWorkSpecIdAndStates(String id);

    List<SettingItem> getWorkSpecsByLimit(int limit);

    List<SettingItem> getWorkSpecsByState(int state);

    List<SettingItem> getWorkSpecsSince(long settingsSince);

    List<Data> getWorkInfoByTag(String tag);

    void insertWorkSpec(SettingItem settingItem);

    int resetRunning(String id, long j);

    void setLastEnqueueTime(String id, long l);

    void setState(String id, Data state);

    int updateStateByIds(WorkInfo.State state, String... ids);

    List<String> getTagsForWork(String workSpecId);

    int getRunAttemptCount(String id);

    int getIdCount(String workId);

    WorkInfo.State getWorkState(String id);

    boolean hasUnfinished();
}
