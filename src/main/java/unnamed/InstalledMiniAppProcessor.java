package unnamed;

import com.taptap.game.launcher.bean.InstalledMiniAppRecord;

/**
 * Processes an installed mini game's record (processRecordLocked runs it under a mutex, one record
 * at a time) with the given options, giving the outcome.
 */
public interface InstalledMiniAppProcessor {
    RecordResult processRecord(String appId, InstalledMiniAppRecord record, RecordOptions options);
}
