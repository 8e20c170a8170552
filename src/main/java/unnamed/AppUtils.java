package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AppUtils {
    // The adapter's executor: ScheduledTask hands its owner's pending work to it, off the caller's thread
    private static final Executor adapterExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "adapter-tasks");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor getAdapterInstance() {
        return adapterExecutor;
    }

    /**
     * The system's status bar height in pixels, or 0 where the platform does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The signed-in account's authorization payload (authKeyId, authMacKey, authXUA); null without
     * a stored credential, or once the session no longer matches it.
     */
    public static String fetchHostFromBridge(NativeBridge nativeBridge) {
        LaunchCredentials credentials = LaunchCredentials.from(nativeBridge);
        if (credentials == null) {
            return null;
        }
        try {
            return nativeBridge.buildAuthorization(credentials);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * The evidence a DradaBex launch ticket carries: the version it names (env/versionId/name) as
     * its resource path and the SHA-256 of the launch data it was checked with.
     */
    public static LaunchEvidence createHashedRecord(int versionId, String evidence, String versionName, String envVersion) {
        return new LaunchEvidence(envVersion + "/" + versionId + "/" + versionName, LinkValidator.sha256Hex(evidence));
    }
}
