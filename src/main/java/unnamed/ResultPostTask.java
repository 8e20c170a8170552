/*
 * Runnable that turns a launch response into a GameLaunchTask. It first drops tasks that fail
 * GameLauncher.checkAdmission. Only for an Integer payload of 200 does it parse the admission from
 * the extra JSON and, when admission is allowed and a runtime entry exists, the launch info. Parse
 * outcomes are reduced to one exception, two nullable results and three flags, and all of it goes
 * to the dispatcher, which also receives itself as an argument.
 */
package unnamed;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import com.taptap.lite.host.GameLauncher;
import com.taptap.lite.host.GameLaunchTask;

public final class ResultPostTask implements Runnable {
    public final Executor callbackExecutor;
    public final HostBridge3 callback;
    public final CallbackAdapter2 listener;
    public final DirectHandlerExecutor dispatcher;
    public final LaunchReportTarget reporter;
    public final ResourcePool result;
    public final long startTime;
    public final LaunchTask task;

    public ResultPostTask(LaunchTask task, ResourcePool resourcePool, DirectHandlerExecutor dispatcher, CallbackAdapter2 callbackAdapter2, LaunchReportTarget imageHolder, long startTime, Executor executor, HostBridge3 hostBridge3) {
        this.task = task;
        this.result = resourcePool;
        this.dispatcher = dispatcher;
        this.listener = callbackAdapter2;
        this.reporter = imageHolder;
        this.startTime = startTime;
        this.callbackExecutor = executor;
        this.callback = hostBridge3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LaunchTask task = this.task;
        if (!GameLauncher.checkAdmission(task)) {
            return;
        }
        ResourcePool resourcePool = this.result;
        boolean hasPayload = resourcePool.hasPayload();
        // The extra JSON is read whether or not a payload exists, but it is used only on the
        // status-200 path.
        JSONObject orElse = (JSONObject) resourcePool.extra;
        FormattedException formattedException = null;
        AdmissionResult parseAdmission;
        LaunchInfo launchInfo;
        boolean hasRuntime;
        boolean runtimeMissing;
        boolean runtimeFailed;
        Integer num;
        if (hasPayload && (num = (Integer) resourcePool.payload) != null && num.intValue() == 200) {
            try {
                parseAdmission = LaunchJsonParser.parseAdmission(task.gameId, task.sessionId, orElse);
            } catch (FormattedException e) {
                formattedException = e;
                parseAdmission = null;
            }
            // A runtime section is considered only for an allowed admission. A denied or failed
            // admission skips it, leaving all three runtime flags false.
            if (parseAdmission != null && parseAdmission.allowed && orElse.has("runtime")) {
                JSONObject optJSONObject = orElse.optJSONObject("runtime");
                hasRuntime = true;
                // optJSONObject yields null when the runtime value is not a JSON object. That case
                // is reported as runtimeMissing, not as a parse failure.
                if (optJSONObject == null) {
                    runtimeMissing = true;
                    runtimeFailed = false;
                    launchInfo = null;
                } else {
                    runtimeMissing = false;
                    try {
                        launchInfo = LaunchJsonParser.parseLaunchInfo(parseAdmission.token, optJSONObject);
                        runtimeFailed = false;
                    } catch (FormattedException unused) {
                        launchInfo = null;
                        runtimeFailed = true;
                    }
                }
            } else {
                hasRuntime = false;
                runtimeMissing = false;
                runtimeFailed = false;
                launchInfo = null;
            }
        } else {
            hasRuntime = false;
            runtimeMissing = false;
            runtimeFailed = false;
            parseAdmission = null;
            launchInfo = null;
        }
        DirectHandlerExecutor dispatcher3 = this.dispatcher;
        dispatcher3.execute(new GameLaunchTask(task, this.listener, resourcePool, formattedException, parseAdmission, this.reporter, this.startTime, hasRuntime, runtimeMissing, runtimeFailed, launchInfo, this.callbackExecutor, this.callback, dispatcher3));
    }
}
