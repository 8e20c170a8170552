/*
 * Turns each emitted download or install state for one mini app into side effects. Progress and
 * completion push a loading state to the host and notify the download service that the host
 * exposes. An error, an install result or an install failure resumes the waiting continuation with
 * a file path or a failure. The appId, host, channel and the three launch inputs are fixed at
 * construction and shared by every emission. A service callback that throws is caught in each
 * branch, so the UI update or resume that follows still runs, and states of any other type are
 * only logged.
 */
package unnamed;

import android.content.Intent;

import com.taptap.game.launcher.bean.MiniAppPackageInfo;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;

import java.io.FileNotFoundException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow collector for one launch; its emit never suspends and returns Unit for every value.
 */
public final class DownloadProgressCollector implements FlowCollector {
    public final String appId;
    public final LaunchArgs host;
    /**
     * Continuation the launch waits on; the terminal branches check isCompleted first, so only the
     * first of them to arrive resumes it and later ones do nothing.
     */
    public final ResumableContinuation channel;
    public final TapMiniAppInfo appInfo;
    public final MiniAppBean bean;
    public final Intent intent;

    public DownloadProgressCollector(String appId, LaunchArgs host, ResumableContinuation channel,
                                    TapMiniAppInfo appInfo, MiniAppBean bean, Intent intent) {
        this.appId = appId;
        this.host = host;
        this.channel = channel;
        this.appInfo = appInfo;
        this.bean = bean;
        this.intent = intent;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Each value must be a BaseErrorState; any other type makes this cast throw
        // ClassCastException.
        BaseErrorState state = (BaseErrorState) value;
        AppLog logger = AppLog.logger;
        Object taskBinder = null;
        if (state instanceof DownloadProgress) {
            DownloadProgress progress = (DownloadProgress) state;
            // The cast applies to current, so the division is done in float: current 30 and total
            // 120 give 0.25.
            float progressFloat = (float) progress.current / progress.total;
            logger.d("RemoteLauncherUtil",
                "download " + this.appId + ": progress = " + progressFloat);
            try {
                // The host's game info doubles as the download service; when it is null no
                // callback is made.
                taskBinder = ((LaunchTaskBinder) this.host).getGameInfo();
                if (taskBinder != null) {
                    ((IDownloadService) taskBinder).onDownloadProgress(
                        RemoteGameLauncher.INSTANCE.buildLaunchBundle(this.appInfo, this.bean, this.intent), progressFloat);
                }
            } catch (Throwable e) {
                // The throwable is wrapped as a Result failure and the value dropped, so a failing
                // service call leaves the rest of the branch running.
                ResultKt.createFailure(e);
            }
            // The UI gets the value coerced into 0..1, while the service got the raw fraction.
            LoadingUIBean.Downloading downloading =
                new LoadingUIBean.Downloading(kotlin.ranges.RangesKt.coerceIn(progressFloat, 0f, 1f));
            ((LaunchTaskBinder) this.host).setLoadingState(downloading);
        } else if (state instanceof DownloadFinishedEvent) {
            logger.d("RemoteLauncherUtil",
                "download " + this.appId + ": success - " + ((DownloadFinishedEvent) state).file);
            try {
                taskBinder = ((LaunchTaskBinder) this.host).getGameInfo();
                if (taskBinder != null) {
                    ((IDownloadService) taskBinder).onDownloadComplete(
                        RemoteGameLauncher.INSTANCE.buildLaunchBundle(this.appInfo, this.bean, this.intent));
                }
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            // Completion sets the UI to a full bar regardless of the last progress value.
            LoadingUIBean.Downloading downloading = new LoadingUIBean.Downloading(1.0f);
            ((LaunchTaskBinder) this.host).setLoadingState(downloading);
        } else if (state instanceof ExceptionResult) {
            Exception ex = ((ExceptionResult) state).error;
            logger.e("RemoteLauncherUtil",
                "download " + this.appId + ": error - " + ex);
            try {
                taskBinder = ((LaunchTaskBinder) this.host).getGameInfo();
                if (taskBinder != null) {
                    ((IDownloadService) taskBinder).onDownloadFailed(
                        RemoteGameLauncher.INSTANCE.buildLaunchBundle(this.appInfo, this.bean, this.intent),
                        ((ExceptionResult) state).error.getMessage());
                }
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            ResumableContinuation cont = this.channel;
            if (!cont.isCompleted()) {
                // The download's exception itself becomes the failure result; the service above
                // received only its message.
                Object failure = ResultKt.createFailure(ex);
                cont.resume(new ResultWrapper(failure), new DatabaseTask(this.appId, 16));
            }
        } else if (state instanceof InstallStartedState) {
            logger.d("RemoteLauncherUtil",
                "download " + this.appId + ": state = " + state);
            LoadingUIBean.Installing installing = LoadingUIBean.Installing.INSTANCE;
            ((LaunchTaskBinder) this.host).setLoadingState(installing);
        } else if (state instanceof InstallSuccess) {
            // On install success the service is sent onDownloadStarted, before the installed files
            // are checked.
            try {
                taskBinder = ((LaunchTaskBinder) this.host).getGameInfo();
                if (taskBinder != null) {
                    ((IDownloadService) taskBinder).onDownloadStarted(
                        RemoteGameLauncher.INSTANCE.buildLaunchBundle(this.appInfo, this.bean, this.intent));
                }
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            MiniAppPackageInfo packageInfo = ((InstallSuccess) state).packageInfo;
            String filePath = null;
            if (packageInfo != null) {
                String tmp = packageInfo.getFilePath();
                // An empty path is treated the same as a missing one and left null.
                if (tmp != null && tmp.length() > 0) {
                    filePath = tmp;
                }
            }
            // The path counts as usable only if this check, with the "instant" kind, finds the
            // game directory; otherwise the launch fails below.
            if (MiniGameDirKt.isMiniGameDirExist("instant", filePath)) {
                logger.d("RemoteLauncherUtil",
                    CommonUtils.concatFour("download ", this.appId, ": install success - ", filePath));
                ResumableContinuation cont = this.channel;
                if (!cont.isCompleted()) {
                    // A null path is resumed as an empty string rather than null.
                    String s = filePath == null ? "" : filePath;
                    cont.resume(new ResultWrapper(s), new DatabaseTask(this.appId, 17));
                }
            } else {
                logger.e("RemoteLauncherUtil",
                    "download " + this.appId + ": install success but file not exist");
                ResumableContinuation cont = this.channel;
                if (!cont.isCompleted()) {
                    // A reported success with no directory resumes as a FileNotFoundException
                    // failure.
                    Object failure = ResultKt.createFailure(new FileNotFoundException());
                    cont.resume(new ResultWrapper(failure), new DatabaseTask(this.appId, 18));
                }
            }
        } else if (state instanceof FailedState) {
            // The cause is both logged and resumed as the failure; the service gets it as text,
            // where String.valueOf turns null into "null".
            Throwable e = ((FailedState) state).cause;
            logger.e("RemoteLauncherUtil",
                "download " + this.appId + ": install failed - " + e);
            try {
                taskBinder = ((LaunchTaskBinder) this.host).getGameInfo();
                if (taskBinder != null) {
                    ((IDownloadService) taskBinder).onDownloadWarning(
                        RemoteGameLauncher.INSTANCE.buildLaunchBundle(this.appInfo, this.bean, this.intent),
                        String.valueOf(((FailedState) state).cause));
                }
            } catch (Throwable ex) {
                ResultKt.createFailure(ex);
            }
            ResumableContinuation cont = this.channel;
            if (!cont.isCompleted()) {
                Object failure = ResultKt.createFailure(e);
                cont.resume(new ResultWrapper(failure), new DatabaseTask(this.appId, 19));
            }
        } else {
            // Any other state is logged and ignored, leaving the channel and the loading state
            // untouched.
            logger.d("RemoteLauncherUtil",
                "download " + this.appId + ": state = " + state);
        }
        return Unit.INSTANCE;
    }
}
