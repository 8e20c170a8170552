package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import com.taptap.lite.host.GameLauncher;
import com.taptap.lite.host.LaunchRunTask;

/**
 * The step after an admission whose answer carried no runtime (GameLaunchTask): asks the app's API
 * for the admitted launch's runtime dossier, checks it with LaunchJsonParser.parseLaunchInfo, and
 * hands the answer, with the admission and its launch window, to LaunchRunTask on the main thread.
 * The call's handle goes into the launch's second slot, so a cancel or settle gives it up.
 */
public final class LaunchStartTask implements Runnable, ApiCallListener {
    // The app API's launches (the entry request's path, which pages may not call themselves); one
    // launch's runtime dossier is GET on its launch id.
    public static final String RUNTIME_PATH = "/v1/game-launches/";

    public final LaunchTask request;
    public final HostBridge3 owner;
    public final AdmissionResult admission;
    public final AdmissionResult launchInfo;
    public final WindowLease window;
    public final CallbackAdapter2 gate;
    public final Executor executor;
    public final DirectHandlerExecutor callback;

    public LaunchStartTask(LaunchTask request, HostBridge3 owner, AdmissionResult admission, AdmissionResult launchInfo,
            WindowLease window, CallbackAdapter2 gate, Executor executor, DirectHandlerExecutor callback) {
        this.request = request;
        this.owner = owner;
        this.admission = admission;
        this.launchInfo = launchInfo;
        this.window = window;
        this.gate = gate;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A launch no longer wanted, or no longer current with the kernel, is cancelled.
        if (!gate.checkSuccess() || !GameLauncher.checkAdmission(request)) {
            GameLauncher.cancelLaunch(request);
            return;
        }
        String url = RUNTIME_PATH + URLEncoder.encode(admission.token, StandardCharsets.UTF_8);
        owner.sendRequest(1, url, Collections.emptyMap(), null, UUID.randomUUID(), this);
    }

    @Override
    public void onCallStarted(ApiCallHandle call) {
        GameLauncher.finishStep(request.releaseB, call, request);
    }

    @Override
    public void onCallFinished(ResourcePool result) {
        LaunchInfo runtime = null;
        boolean invalid = false;
        Integer status = (Integer) result.payload;
        if (result.hasPayload() && status != null && status == 200) {
            try {
                runtime = LaunchJsonParser.parseLaunchInfo(admission.token, (JSONObject) result.extra);
            } catch (FormattedException e) {
                // A dossier that fails its checks is refused, the same as no runtime at all.
                invalid = true;
            }
        }
        callback.execute(new LaunchRunTask(request, gate, result, invalid, runtime, launchInfo, window));
    }
}
