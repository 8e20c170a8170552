/*
 * Runs one startup job chosen by kind, using the Context given at construction. Kind 0 reports
 * whether the app is a fresh install, kind 1 loads the container config from assets, kind 2 runs
 * the early startup steps until one pass completes, and any other kind loads the download policy.
 * Kind 1 and the default wrap their work in a named Trace section.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Trace;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartupTaskRunner implements Function0 {
    public final int kind;
    public final Context context;

    public StartupTaskRunner(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        PackageInfo packageInfo;
        boolean isfirstInstallTime = false;
        Context context = this.context;
        switch (this.kind) {
            case 0:
                try {
                    // Flags 0 ask for no extra package details. A missing package is rethrown
                    // unchecked through rethrow.
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    throw rethrow(e);
                }
            {
                // A fresh install has not been updated since it was first installed.
                if (packageInfo.firstInstallTime > 0 && packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
                    isfirstInstallTime = true;
                }
            }
            // Returned boxed as Boolean. Example: firstInstallTime 1000 and lastUpdateTime 1000
            // give true; after an update to 2000, or with firstInstallTime 0, the result stays
            // false.
            return isfirstInstallTime;
            case 1:
                // The finally block ends the section even when loading throws, which keeps the
                // Trace begin and end calls paired on this thread.
                Trace.beginSection("lite.startup.containerConfig");
                try {
                    return (NshConfig) NshConfig.loadFromAssets(context).secondary;
                } finally {
                    Trace.endSection();
                }
            case 2:
                // Intrinsics.checkNotNull throws NullPointerException when context is null.
                Intrinsics.checkNotNull(context);
                Context appCtx = context.getApplicationContext();
                SdkInitFlags.Flag mdi = SdkInitFlags.mainSdk;
                // The step objects are built on every call and before the lock is taken, even when
                // the steps have already run.
                StartupTaskRunner2 registerEarlyServices = new StartupTaskRunner2(appCtx, 3);
                LazyValueFactory installAppLaunchHook = new LazyValueFactory(10);
                StartupTaskRunner2 configureEarlySdkConfig = new StartupTaskRunner2(appCtx, 4);
                StartupTaskRunner2 configureEarlyVideoConfig = new StartupTaskRunner2(appCtx, 5);
                LazyValueFactory installTypewriterScheduler = new LazyValueFactory(11);
                StartupTaskRunner2 finalEarlyTask = new StartupTaskRunner2(appCtx, 6);
                // The early startup steps run only once per process.
                synchronized (mdi) {
                    // The steps run in the listed order under the guard's lock. If one throws,
                    // done stays false and the next call runs all of them again.
                    if (!mdi.done) {
                        registerEarlyServices.invoke();
                        installAppLaunchHook.invoke();
                        configureEarlySdkConfig.invoke();
                        configureEarlyVideoConfig.invoke();
                        installTypewriterScheduler.invoke();
                        finalEarlyTask.invoke();
                        mdi.done = true;
                    }
                }
                return Unit.INSTANCE;
            default:
                Trace.beginSection("lite.startup.deferred.resourceDownload");
                try {
                    ResourceDownloadBootstrap resourceDownloadBootstrap = ResourceDownloadBootstrap.INSTANCE;
                    Intrinsics.checkNotNull(context);
                    ResourceDownloadBootstrap.loadDownloadPolicy(context);
                    return Unit.INSTANCE;
                } finally {
                    Trace.endSection();
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
