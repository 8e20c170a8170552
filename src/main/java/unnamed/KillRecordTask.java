/*
 * Appends one process kill, a pid and a wall-clock time in milliseconds, to a JSON list of
 * intentional kills kept in a file, and merges it with the records already stored there. The list
 * is read through the collector, filtered, capped and written back in one atomic write. Nothing
 * happens unless the collector reports a live collector for the file and both the pid and the time
 * are positive.
 */
package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KillRecordTask implements Runnable {
    public final int kind;
    public final int pid;
    public final Object payload;
    public final long wallMs;

    public KillRecordTask(HostBridge2 hostBridge2, long wallMs, int pid) {
        this.kind = 1;
        this.payload = hostBridge2;
        this.wallMs = wallMs;
        this.pid = pid;
    }

    public KillRecordTask(Object payload, int pid, long wallMs, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.pid = pid;
        this.wallMs = wallMs;
    }

    @Override
    public final void run() {
        int pid = this.pid;
        long wallMs = this.wallMs;
        // The payload is a File; the task records a kill.
        switch (this.kind) {
            default:
                File file = (File) this.payload;
                if (AbnormalExitCollector.hasLiveCollector(file) && pid > 0 && wallMs > 0) {
                    ArrayList previous = AbnormalExitCollector.readIntentionalKills(file);
                    // records more than one day older than this kill are dropped
                    long cutoff = wallMs > 86400000 ? wallMs - 86400000 : 0L;
                    ArrayList arrayList = new ArrayList(Math.min(previous.size() + 1, 32));
                    for (Object item : previous) {
                        ChildKillRecord childKillRecord = (ChildKillRecord) item;
                        // Drops null or non-positive entries and any earlier record for the same
                        // pid, so each pid appears once, with its newest time.
                        if (childKillRecord != null && childKillRecord.pid > 0 && childKillRecord.wallMs > 0 && childKillRecord.pid != pid && (cutoff <= 0 || childKillRecord.wallMs >= cutoff)) {
                            arrayList.add(childKillRecord);
                        }
                    }
                    arrayList.add(new ChildKillRecord(pid, wallMs));
                    // keep only the newest 32 records
                    while (arrayList.size() > 32) {
                        arrayList.remove(0);
                    }
                    JSONArray array = new JSONArray();
                    try {
                        for (Object record : arrayList) {
                            array.put(new JSONObject().put("pid", ((ChildKillRecord) record).pid).put("wallMs", ((ChildKillRecord) record).wallMs));
                        }
                    } catch (JSONException e) {
                        // If any record cannot be serialised, the file is left as it was rather
                        // than partly rewritten.
                        return;
                    }
                    AbnormalExitCollector.writeAtomic(file, "exit_intentional_kills.v1.json", array.toString(), 4096, true);
                }
                break;
        }
    }
}
