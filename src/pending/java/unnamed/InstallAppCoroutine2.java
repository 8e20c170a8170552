/*
 * Coroutine body that installs a developer-mode mini-app. It clears a game directory derived from
 * the package's parent folder, unzips the package into it and returns the built
 * MiniAppPackageInfo, or null on any failure. Most failures are logged and reported as a warning,
 * with the mode's parameter bundle, through the download service that the launch callback
 * provides. create copies every captured field into a new instance and stores the scope on it.
 * invoke then runs that copy's invokeSuspend with Unit, which completes without suspending.
 */
package unnamed;

import android.content.Intent;

import com.taptap.game.launcher.bean.MiniAppPackageInfo;
import com.taptap.game.launcher.mode.DevelopLaunchMode;
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean;
import com.taptap.instantgame.capability.dependency.utils.ZipUtils;

import java.io.File;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class InstallAppCoroutine2 extends SuspendBlock implements Function2 {

    /**
     * Set by create to the scope passed to invoke, then read back at the start of invokeSuspend.
     */
    public Object scope;
    public final File packageDir;
    public final DevelopLaunchMode launchMode;
    public final MiniAppVersionBean versionBean;
    public final MiniAppDomainsBean domains;

    /**
     * Each failure report casts this to LaunchTaskBinder to reach getGameInfo. A throw there is
     * caught, and the result stays null.
     */
    public final LaunchArgs callbackHolder;
    public final Intent intent;

    public final MiniAppBean bean;
    public final String sourceTag;


    public InstallAppCoroutine2(DevelopLaunchMode mode, File packageDir, MiniAppBean bean, MiniAppVersionBean version, String sourceTag,
                         MiniAppDomainsBean domains, LaunchArgs callback, Intent intent, CoroutineContinuation completion) {
        super(2, completion);
        this.packageDir = packageDir;
        launchMode = mode;
        this.bean = bean;
        versionBean = version;
        this.sourceTag = sourceTag;
        this.domains = domains;
        callbackHolder = callback;
        this.intent = intent;
    }

    @Override
    public final CoroutineContinuation create(Object value, CoroutineContinuation completion) {
        InstallAppCoroutine2 coroutine = new InstallAppCoroutine2(this.launchMode, this.packageDir, this.bean, this.versionBean, this.sourceTag, this.domains, this.callbackHolder, this.intent, completion);
        coroutine.scope = value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((InstallAppCoroutine2) this.create((CoroutineScope) scope, (CoroutineContinuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        LogChannel log = ContainerLog.logger;
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        // Rethrows before any work starts if the resumed result holds a failure.
        ResultKt.throwOnFailure(result);

        CoroutineScope scope = (CoroutineScope) this.scope;
        File packageDir = this.packageDir;
        File parentFile;
        // A null packageDir, or a package path with no parent folder, leaves parentFile null and
        // takes the first failure branch.
        if (packageDir != null) {
            parentFile = packageDir.getParentFile();
        } else {
            parentFile = null;
        }

        log.debug("installApp: packageDir = " + packageDir);
        Intent intent = this.intent;
        MiniAppBean bean = this.bean;
        LaunchArgs callbackHolder = this.callbackHolder;
        DevelopLaunchMode launchMode = this.launchMode;

        if (parentFile == null) {
            log.error("installApp failed: packageDir is null");

            // Reports the warning and returns null. If getGameInfo returns null, nothing is
            // reported and control falls through to the final return null.
            try {
                IDownloadService download = ((LaunchTaskBinder) callbackHolder).getGameInfo();
                if (download != null) {
                    download.onDownloadWarning(launchMode.getParamBundle(bean, intent), "installApp failed: packageDir is null");
                    return null;
                }
            } catch (Throwable e) {
                ResultKt.createFailure(e);
                return null;
            }

        } else {
            String absolutePath = parentFile.getAbsolutePath();
            // The launch mode derives the target directory from the parent folder's absolute path.
            File gameDir = launchMode.buildAppGameDir(absolutePath);

            try {
                // An existing directory at that path is deleted recursively so the unzip starts
                // from empty. A plain file at that path is left alone, and a failed delete is
                // swallowed so installation carries on.
                File existingDir;
                if (gameDir.exists() && gameDir.isDirectory()) {
                    existingDir = gameDir;
                } else {
                    existingDir = null;
                }

                if (existingDir != null) {
                    FileIo.deleteRecursively(existingDir);
                }
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }

            log.debug("installApp: gameDir = " + gameDir);
            String gameDirPath = gameDir.getAbsolutePath();
            // An empty path is reported as a warning and ends with null without unzipping.
            if (gameDirPath.length() == 0) {
                log.errorWithTag("DevelopLaunchMode", "installApp failed: gameDir null");
                try {
                    IDownloadService download = ((LaunchTaskBinder) callbackHolder).getGameInfo();
                    if (download != null) {
                        download.onDownloadWarning(launchMode.getParamBundle(bean, intent), "installApp failed: gameDir null");
                    }
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            } else {
                // unzipResult holds either the unzip return value or the failure wrapper from
                // createFailure, and exceptionOrNull tells the two apart. A thrown unzip error
                // therefore joins the same reporting path as a returned failure.
                Object unzipResult;
                try {
                    unzipResult = ZipUtils.INSTANCE.unzipFile(packageDir, gameDir);
                } catch (Throwable e) {
                    unzipResult = ResultKt.createFailure(e);
                }

                Throwable error = ResultWrapper.exceptionOrNull(unzipResult);
                if (error != null) {
                    log.error("installApp failed: unzip and save failed");

                    try {
                        IDownloadService download = ((LaunchTaskBinder) callbackHolder).getGameInfo();
                        if (download != null) {
                            // This warning appends the error's stack trace directly after the
                            // fixed message, with no separator.
                            download.onDownloadWarning(launchMode.getParamBundle(bean, intent), "installApp failed: unzip and save failed".concat(ThrowableSupport.stackTraceString(error)));
                        }
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                } else {
                    MiniAppPackageInfo.Companion companion = MiniAppPackageInfo.Companion;
                    String path = gameDir.getAbsolutePath();
                    String sourceTag = this.sourceTag;
                    MiniAppDomainsBean domains = this.domains;
                    // Built from the unpacked directory path plus the bean, version, source tag
                    // and domains. A null result from build falls through to return null.
                    MiniAppPackageInfo info = companion.build(path, this.bean, this.versionBean, sourceTag, domains);

                    if (info != null) {
                        return info;
                    }
                }
            }

        }

        // Reached on every failure path that does not return early, and when build returns null.
        // Failures reach the caller as null, not as an exception.
        return null;

    }
}
