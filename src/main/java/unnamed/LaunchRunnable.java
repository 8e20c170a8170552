package unnamed;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import com.taptap.lite.host.GameLauncher;

/**
 * The worker step of a launch that passed local admission (GameLauncher.startLaunch): sends the
 * entry admission request through the owner's API, signed for the signed-in user, with the
 * admission's intent id as the call's id. The call's handle goes into the launch's first slot, so
 * a cancel or settle gives the call up; the answer goes on to ResultPostTask.
 */
public final class LaunchRunnable implements Runnable, ApiCallListener {
    // The app API's launches, which pages may not call themselves (HostDispatcher refuses the path):
    // the entry admission request is POST here, its body from LaunchJsonParser.buildEntryRequestJson.
    public static final String ENTRY_PATH = "/v1/game-launches";

    public final LaunchTask task;
    public final HostBridge3 owner;
    public final String body;
    public final String intent;
    public final CallbackAdapter2 reply;
    public final ThreadPoolExecutor worker;
    public final DirectHandlerExecutor main;
    public final LaunchReportTarget holder;
    // Wall-clock time the request went out; the admission's times are mapped from it.
    public long startTime;

    public LaunchRunnable(LaunchTask task, HostBridge3 owner, String body, String intent, CallbackAdapter2 reply,
            ThreadPoolExecutor worker, DirectHandlerExecutor main, LaunchReportTarget holder) {
        this.task = task;
        this.owner = owner;
        this.body = body;
        this.intent = intent;
        this.reply = reply;
        this.worker = worker;
        this.main = main;
        this.holder = holder;
    }

    @Override
    public void run() {
        // A launch cancelled or settled while queued sends nothing.
        if (!GameLauncher.checkAdmission(task)) {
            return;
        }
        startTime = System.currentTimeMillis();
        owner.sendRequest(2, ENTRY_PATH, Collections.emptyMap(), body, UUID.fromString(intent), this);
    }

    @Override
    public void onCallStarted(ApiCallHandle call) {
        GameLauncher.finishStep(task.releaseA, call, task);
    }

    @Override
    public void onCallFinished(ResourcePool result) {
        new ResultPostTask(task, result, main, reply, holder, startTime, worker, owner).run();
    }
}
