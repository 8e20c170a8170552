/*
 * Formats one task-log line per pre-download outcome, for example "pre download fail downloadId:d1
 * trace:t1 cost:120 errorNo:3 msg:timeout".
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

/** The outcome of a subpackage pre-download, written to the task log. */
public final class PreDownloadReporter {
    /**
     * Only static use is possible.
     */
    private PreDownloadReporter() {
    }

    public static void report(IRunningGameInfo game, SubpackageReqInfo reqInfo, String downloadId, boolean success,
            String traceId, long costMillis, int errorNo, String message) {
        ContainerLog.instance.i("PreDownloadTask", "pre download " + (success ? "success" : "fail") + " downloadId:"
                + downloadId + " trace:" + traceId + " cost:" + costMillis + " errorNo:" + errorNo + " msg:" + message);
    }
}
