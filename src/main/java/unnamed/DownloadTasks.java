/*
 * Static helpers that launch download-reporting coroutines on one shared scope, plus a helper that
 * sums numeric string values from a list of maps. The scope is built once in the static
 * initializer from the IO dispatcher combined with a SupervisorJob, whose children fail
 * independently of one another. The launch helpers return immediately and the work runs later on
 * IO threads.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class DownloadTasks {
    public static final CoroutineScope scope;

    static {
        CoroutineDispatcher ioDispatchers = Dispatchers.getIO();
        Job job = SupervisorKt.SupervisorJob(null);
        scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(ioDispatchers, job));
    }

    /**
     * Adds the values under key in the first and last maps. The first map counts only when the list has
     * two or more entries, so a single map is not counted twice. For example "3" and "5" give 8. A
     * missing key counts as 0, and a non-numeric value throws NumberFormatException.
     */
    public static long sumMapValues(List list, String key) {
        Map map;
        if (list.size() >= 2) {
            map = (Map) CollectionsKt.first(list);
        } else {
            map = null;
        }
        // CollectionsKt.last throws NoSuchElementException on an empty list, so callers must pass
        // at least one map.
        Map map2 = (Map) CollectionsKt.last(list);
        long lastValue = 0L;
        String firstText;
        long firstValue;
        if (map != null && (firstText = (String) map.get(key)) != null) {
            firstValue = Long.parseLong(firstText);
        } else {
            firstValue = 0L;
        }
        if (map2 != null) {
            String lastText = (String) map2.get(key);
            if (lastText != null) {
                lastValue = Long.parseLong(lastText);
            }
        }
        return firstValue + lastValue;
    }

    /**
     * Fire-and-forget: builds the report continuation with a null completion and launches it with
     * default start on the shared scope. The caller gets no handle to the job.
     */
    public static void scheduleFetch(String type, LauncherDownloadTask downloadTask, boolean success, DownloadTrackBaseInfo downloadTrackBaseInfo) {
        DownloadReportContinuation downloadVideoCoroutine = new DownloadReportContinuation(downloadTask, type, success, downloadTrackBaseInfo, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, downloadVideoCoroutine);
    }

    public static void scheduleVerifiedFetch(String type, String url, String md5, DownloadTrackBaseInfo downloadTrackBaseInfo) {
        // Only md5 is null-checked here; type, url and the track info reach the coroutine without
        // any check.
        Intrinsics.checkNotNullParameter(md5, "md5");
        LaunchGameCoroutine launchGameCoroutine = new LaunchGameCoroutine(type, url, md5, downloadTrackBaseInfo, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, launchGameCoroutine);
    }
}
