/*
 * Bridges a launcher download task to a suspended caller and to an optional download-status
 * service. The terminal events resume the stored continuation: completion resumes it with true,
 * and a pause or an error resumes it with false. Progress events only report a fraction. Every
 * callback gets the service from the LaunchArgs holder, cast to LaunchTaskBinder. When that
 * service is non-null, the callback passes it the bundle that the launch mode builds from the mini
 * app and intent. Any throwable from those service calls is caught, wrapped in a failure result
 * and dropped, so the continuation is still resumed.
 */
package unnamed;

import android.content.Intent;

import com.taptap.game.launcher.mode.DevelopLaunchMode;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

public final class AppDownloadCallback extends DownloadListenerBase {
    /**
     * Resumed with Boolean.TRUE from onCompleted and with Boolean.FALSE from onPaused or onError.
     * onProgress never resumes it.
     */
    public final Continuation $continuation;
    public final Intent $intent;
    public final DevelopLaunchMode $launchMode;
    public final MiniAppBean $miniApp;
    public final String $miniAppId;
    public final LaunchArgs $serviceHolder;
    /**
     * May be null. When set, it gets one LoadingUIBean.Downloading per progress event.
     */
    public final Function1 $progressCallback$inlined;

    public AppDownloadCallback(
            String tag,
            Continuation continuation,
            LaunchArgs serviceHolder,
            DevelopLaunchMode launchMode,
            MiniAppBean miniApp,
            Intent intent,
            Function1 progressCallback) {
        // The tag argument is stored as the mini app id and is used only in debug log lines.
        this.$miniAppId = tag;
        this.$continuation = continuation;
        this.$serviceHolder = serviceHolder;
        this.$launchMode = launchMode;
        this.$miniApp = miniApp;
        this.$intent = intent;
        this.$progressCallback$inlined = progressCallback;
    }

    @Override
    public final void onPaused(LauncherDownloadTask m$iv) {
        AppLog.logger.debug("downloadAppSync setBackground, miniAppId = " + this.$miniAppId);
        try {
            IDownloadService gameInfo = ((LaunchTaskBinder) this.$serviceHolder).getGameInfo();
            if (gameInfo != null) {
                gameInfo.onDownloadFailed(this.$launchMode.getParamBundle(this.$miniApp, this.$intent), "paused then canceled");
            }
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        // Runs even when the service call threw, because the catch block above swallows the
        // throwable.
        m$iv.cancel();
        this.$continuation.resumeWith(Boolean.FALSE);
    }

    @Override
    public final void onProgress(LauncherDownloadTask download, long current, long total) {
        if (this.$progressCallback$inlined != null) {
            // The UI gets a clamped ratio. For example, current 150 of total 100 gives 1.5, which
            // coerceIn lowers to 1.0.
            this.$progressCallback$inlined.invoke(new LoadingUIBean.Downloading(RangesKt.coerceIn(((float) current) / ((float) total), 0.0f, 1.0f)));
        }
        try {
            IDownloadService gameInfo = ((LaunchTaskBinder) this.$serviceHolder).getGameInfo();
            if (gameInfo != null) {
                // Unlike the UI callback, the service receives the raw, unclamped ratio.
                gameInfo.onDownloadProgress(this.$launchMode.getParamBundle(this.$miniApp, this.$intent), ((float) current) / ((float) total));
            }
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
    }

    @Override
    public final void onCompleted(LauncherDownloadTask download) {
        AppLog.logger.debug("downloadAppSync completed, miniAppId = " + this.$miniAppId);
        try {
            IDownloadService gameInfo = ((LaunchTaskBinder) this.$serviceHolder).getGameInfo();
            if (gameInfo != null) {
                gameInfo.onDownloadComplete(this.$launchMode.getParamBundle(this.$miniApp, this.$intent));
            }
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        this.$continuation.resumeWith(Boolean.TRUE);
    }

    @Override
    public final void onError(LauncherDownloadTask download, DownloadError error) {
        AppLog.logger.debug("downloadAppSync error, miniAppId = " + this.$miniAppId);
        try {
            IDownloadService gameInfo = ((LaunchTaskBinder) this.$serviceHolder).getGameInfo();
            if (gameInfo != null) {
                // The service gets the download error's message as the failure text.
                gameInfo.onDownloadFailed(this.$launchMode.getParamBundle(this.$miniApp, this.$intent), error.getMessage());
            }
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
        this.$continuation.resumeWith(Boolean.FALSE);
    }
}
