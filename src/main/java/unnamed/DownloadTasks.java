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
        // The scope runs on the IO dispatcher with a supervisor job, so one failed coroutine does
        // not cancel the others.
        scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(ioDispatchers, job));
    }

    /**
     * Adds the str values of the first and last maps. The first map counts only when the list has
     * two or more entries, so a single map is not counted twice. For example "3" and "5" give 8. A
     * missing key counts as 0, and a non-numeric value throws NumberFormatException.
     */
    public static long sumMapValues(List list, String str) {
        Map map;
        if (list.size() >= 2) {
            map = (Map) CollectionsKt.first(list);
        } else {
            map = null;
        }
        Map map2 = (Map) CollectionsKt.last(list);
        long j = 0L;
        String str2;
        long parseLong;
        if (map != null && (str2 = (String) map.get(str)) != null) {
            parseLong = Long.parseLong(str2);
        } else {
            parseLong = 0L;
        }
        if (map2 != null) {
            String str3 = (String) map2.get(str);
            if (str3 != null) {
                j = Long.parseLong(str3);
            }
        }
        return parseLong + j;
    }

    public static void scheduleFetch(String str, LauncherDownloadTask downloadTask, boolean z, DownloadTrackBaseInfo downloadTrackBaseInfo) {
        DownloadReportContinuation downloadVideoCoroutine = new DownloadReportContinuation(downloadTask, str, z, downloadTrackBaseInfo, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, downloadVideoCoroutine);
    }

    public static void scheduleVerifiedFetch(String str, String str2, String str3, DownloadTrackBaseInfo downloadTrackBaseInfo) {
        Intrinsics.checkNotNullParameter(str3, "md5");
        LaunchGameCoroutine launchGameCoroutine = new LaunchGameCoroutine(str, str2, str3, downloadTrackBaseInfo, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, launchGameCoroutine);
    }
}
