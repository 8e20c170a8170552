/*
 * Sets up the resource download store from a bundled JSON policy, either right away or by leaving
 * a deferred initializer for DownloadScheduler to run later. The immediate path reads the asset,
 * builds a ResourceStore under the cache directory, passes the policy's two queue limits to
 * DownloadScheduler, and then starts the legacy cleanup. That cleanup runs at most once per
 * process on a daemon thread. It deletes filesDir/resource-download-v1 only when that path
 * resolves to a real directory directly inside the files directory.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Trace;
import android.util.Log;

import com.taptap.lite.download.ResourceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;

public final class ResourceDownloadBootstrap {
    public static final ResourceDownloadBootstrap INSTANCE = new ResourceDownloadBootstrap();

    /**
     * Set by the first cleanLegacyOnce call and never reset. Its compareAndSet there is what
     * limits cleanup to one run; the plain check in startLegacyCleanup only avoids creating a
     * thread after cleanup has begun.
     */
    public static final AtomicBoolean cleanupStarted = new AtomicBoolean(false);
    /**
     * Volatile so that other threads see the store assigned by contextInit.
     */
    public static volatile ResourceStore downloader;
    /**
     * Read and written only inside the synchronized initialize, so it needs no volatile. The
     * deferred path sets it even when no initializer was registered, and after that every later
     * initialize call returns at once.
     */
    public static boolean initialized;

    public final synchronized void initialize(Context context, boolean initializeNow) {
        if (initialized) return;
        Context appContext = context.getApplicationContext();

        if (!initializeNow) {
            // Register a deferred initializer unless the scheduler is already set up or has one
            ContextTask first = new ContextTask(appContext, 2);
            ContextTask second = new ContextTask(appContext, 3);
            DeferredDownloadInit deferredInit = new DeferredDownloadInit(first, second);
            // The deferred initializer is stored only if the scheduler has no instance, is not
            // disabled and holds no pending initializer; otherwise the existing state is kept and
            // deferredInit is dropped.
            synchronized (DownloadScheduler.class) {
                if (DownloadScheduler.instance == null && !DownloadScheduler.disabled
                        && DownloadScheduler.pendingInit == null) {
                    DownloadScheduler.pendingInit = deferredInit;
                }
            }
            initialized = true;
            return;
        }

        // The finally block ends the trace section even if contextInit throws.
        Trace.beginSection("lite.startup.app.resourceDownload");
        boolean ready;
        try {
            Intrinsics.checkNotNull(appContext);
            ready = contextInit(appContext);
        } finally {
            Trace.endSection();
        }
        // On failure the flag stays false, so a later initialize call tries the load again.
        if (ready) {
            initialized = true;
        }
    }

    /** The deferred startup step (StartupTaskRunner): the download policy loads now, once. */
    public static void loadDownloadPolicy(Context context) {
        INSTANCE.initialize(context, true);
    }

    public static void startLegacyCleanup(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Two callers can both pass this check and each start a thread, but only one of them gets
        // past the compareAndSet in cleanLegacyOnce.
        if (cleanupStarted.get()) return;
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        Context target = appContext != null ? appContext : context;
        Thread thread = new Thread(() -> cleanLegacyOnce(target), "LiteResLegacyClean");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns true only after the policy has parsed and both the store and the scheduler are
     * configured. Any exception is logged without its details, and the method returns false.
     */
    public static boolean contextInit(Context context) {
        try {
            InputStream input = context.getAssets().open("download-policy.json");
            Intrinsics.checkNotNullExpressionValue(input, "open(...)");
            Reader reader = new InputStreamReader(input, Charsets.UTF_8);
            LiteResourceDownloadPolicy policy;
            // Try-with-resources closes the reader chain, and with it the asset stream.
            try (BufferedReader bufferedReader = new BufferedReader(reader, 8192)) {
                policy = LiteResourceDownloadPolicy.parse(TextStreamsKt.readText(bufferedReader));
            }
            downloader = new ResourceStore(new File(context.getCacheDir(), "resource-download-v1"), policy);
            DownloadScheduler.configure(downloader, policy.preloadQueueLimit, policy.functionQueueLimit);
            // Cleanup starts only after a successful load, never on the failure path.
            startLegacyCleanup(context);
            return true;
        } catch (Exception ignored) {
            Log.e("LiteResourceDownload", "Resource download configuration unavailable");
        }
        return false;
    }

    public static void cleanLegacyOnce(Context context) {
        // The flag is set before the work, so a cleanup that fails is not tried again.
        if (!cleanupStarted.compareAndSet(false, true)) return;

        try {
            // Every Throwable is caught, so the background thread never ends with an exception.
            cleanLegacyCache(context.getFilesDir());
        } catch (Throwable ignored) {
        }
    }

    public static void cleanLegacyCache(File filesDir) {
        if (filesDir == null) return;
        final File filesCanonical;
        try {
            filesCanonical = filesDir.getCanonicalFile();
        } catch (Throwable ignored) {
            return;
        }
        if (filesCanonical == null) return;

        File legacyDir = new File(filesCanonical, "resource-download-v1");
        if (!legacyDir.exists()) return;

        final File legacyCanonical;
        try {
            legacyCanonical = legacyDir.getCanonicalFile();
        } catch (Throwable ignored) {
            return;
        }
        if (legacyCanonical == null) return;

        // legacyDir is built from the canonical files path, so it differs from its own canonical
        // form only if the last path element is a link. For example, if resource-download-v1 links
        // elsewhere, the two paths differ and nothing is deleted.
        if (!legacyCanonical.equals(legacyDir)) return;
        // Ensures the target sits directly in the files directory before anything is removed.
        if (!Intrinsics.areEqual(legacyCanonical.getParentFile(), filesCanonical)) return;

        deleteRecursively(legacyCanonical);
    }

    public static boolean deleteRecursively(File file) {
        boolean isDirectory = false;
        try {
            // Only directories whose canonical path equals their absolute path are entered, so the
            // contents behind a linked directory are never removed. If either check throws, the
            // entry is treated as a plain file.
            isDirectory = file.isDirectory()
                    && Intrinsics.areEqual(file.getCanonicalFile(), file.getAbsoluteFile());
        } catch (Throwable ignored) {
        }

        if (isDirectory) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    Intrinsics.checkNotNull(child);
                    deleteRecursively(child);
                }
            }
        }
        // Returns true if the entry is already gone or was deleted. A directory whose children
        // could not all be removed fails here, and the children's results are ignored.
        return !file.exists() || file.delete();
    }
}
