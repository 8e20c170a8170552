/*
 * Suspend body that installs a downloaded mini-app package. It deletes any old "game" directory
 * beside the package file and unzips the package into that directory. It then launches a follow-up
 * task on the main scope and builds a MiniAppPackageInfo for the directory. Every outcome is
 * returned inside a ResultWrapper. The wrapper holds either the package info or a failure: a
 * FileNotFoundException, the unzip or launch exception, or a generic exception when the info is
 * null. create copies the captured arguments into a new instance bound to a scope, and invoke runs
 * that copy to completion in one call.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.bean.MiniAppPackageInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean;
import com.taptap.instantgame.capability.dependency.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function2;

public final class InstallAppCoroutine extends SuspendBlock implements Function2 {
    public final MiniAppDomainsBean $domains;
    public final File $packageFile;
    public final String $path;
    public final MiniAppBean $this_toTunePackageInfo;
    public final MiniAppVersionBean $versionInfo;
    /**
     * The scope object passed to create.
     */
    public Object scope$0;

    public InstallAppCoroutine(
            File file,
            MiniAppBean miniAppBean,
            MiniAppVersionBean miniAppVersionBean,
            String str,
            MiniAppDomainsBean miniAppDomainsBean,
            CoroutineContinuation continuation) {
        super(2, continuation);
        this.$packageFile = file;
        this.$this_toTunePackageInfo = miniAppBean;
        this.$versionInfo = miniAppVersionBean;
        this.$path = str;
        this.$domains = miniAppDomainsBean;
    }

    @Override
    public final CoroutineContinuation create(Object obj, CoroutineContinuation continuation) {
        String str = this.$path;
        MiniAppDomainsBean miniAppDomainsBean = this.$domains;
        InstallAppCoroutine downLoadUtils$InstallAppCoroutine = new InstallAppCoroutine(this.$packageFile, this.$this_toTunePackageInfo, this.$versionInfo, str, miniAppDomainsBean, continuation);
        downLoadUtils$InstallAppCoroutine.scope$0 = obj;
        return downLoadUtils$InstallAppCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation builds a new instance for the given scope and runs its body with Unit.
        return ((InstallAppCoroutine) create((CoroutineScope) obj, (CoroutineContinuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        // Rethrows when the incoming result is a failure.
        ResultUtils.throwOnFailure(obj);
        File file = this.$packageFile;
        // A null package file gives a null parent, which leads to the failure return below.
        File parentFile = file != null ? file.getParentFile() : null;
        LogImpl.logger.debug("installApp: packageDir = " + file);
        if (parentFile == null) {
            LogImpl.logger.error("installApp failed: packageDir is null");
            return new ResultWrapper(ResultUtils.fail(new FileNotFoundException("install App packageDir is null")));
        }
        StringBuilder sb = new StringBuilder();
        String absolutePath = parentFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        sb.append(absolutePath);
        // For a package at /a/b/pkg.zip, the target directory is /a/b/game.
        sb.append("/game");
        File file2 = new File(sb.toString());
        try {
            // Only an existing directory is deleted; a plain file named game is left as it is. A
            // failed deletion is caught and ignored, so installation still goes on.
            File existingDir = file2.exists() && file2.isDirectory() ? file2 : null;
            if (existingDir != null) {
                FileIo.deleteRecursively(existingDir);
            }
        } catch (Throwable th) {
            ResultUtils.fail(th);
        }
        LogImpl.logger.debug("installApp: gameDir = " + file2);
        String absolutePath2 = file2.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath2, "getAbsolutePath(...)");
        if (absolutePath2.length() == 0) {
            LogImpl.logger.error("installApp failed: buildTapMiniAppDbInfo null");
            return new ResultWrapper(ResultUtils.fail(new FileNotFoundException("MiniAppDbInfo is null")));
        }
        Object obj2;
        try {
            HostAction hostAction = SubpackageDownloadManager.listener;
            // reportLog runs before the unzip and again in the finally block, so it also runs when
            // the unzip throws.
            SubpackageDownloadManager.reportLog(file2.getAbsolutePath());
            try {
                List<File> unzipFile = ZipUtils.INSTANCE.unzipFile(file, file2);
                // launch returns right away, so only an exception thrown by unzipFile or by launch
                // itself reaches the failure path. Errors inside the launched task are not seen
                // here.
                obj2 = BuildersKt.launch(ThemisSdkUtils.createMainScope(), DispatcherPool.defaultDispatcher, CoroutineStart.DEFAULT, new SuspendTask2(file2, unzipFile, null, 9));
            } finally {
                HostAction hostAction2 = SubpackageDownloadManager.listener;
                SubpackageDownloadManager.reportLog(file2.getAbsolutePath());
            }
        } catch (Throwable th2) {
            obj2 = ResultUtils.fail(th2);
        }
        // obj2 holds a failure only when the catch block above ran.
        Throwable th3 = ResultWrapper.exceptionOrNull(obj2);
        if (th3 != null) {
            LogImpl.logger.error("installApp failed: unzip and save failed");
            return new ResultWrapper(ResultUtils.fail(th3));
        }
        MiniAppPackageInfo miniAppPackageInfo = MiniAppPackageInfo.Companion.build(file2.getAbsolutePath(), this.$this_toTunePackageInfo, this.$versionInfo, this.$path, this.$domains);
        // build may return null, and that case becomes a generic failure.
        if (miniAppPackageInfo != null) {
            return new ResultWrapper(miniAppPackageInfo);
        }
        return new ResultWrapper(ResultUtils.fail(new Exception("MiniAppPackageInfo is null")));
    }
}
