/*
 * Wraps one target object plus an int tag and serves several callback interfaces by casting the
 * target to the type each method needs: AppUpdateManager for package lookups, OaidHelper for
 * dispatchEvent, close, invalidate and getDescription, MaterialSpinnerView for destroy,
 * setAnimatedNumber, setProp and view, and an AtomicReference holding a NativeBridge for the
 * user-info getters. Nothing reads the tag before a cast, so an instance must only be used through
 * the methods matching its target; any other call throws ClassCastException. The static helpers
 * use no instance state.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.melritec.nsh.NshComponent;
import com.zaldetia.sdkbridge.leaderboard.ILoadPlayerCenteredScoresCallback;
import com.zaldetia.sdkbridge.leaderboard.ISubmitScoresCallback;
import com.zaldetia.sdkbridge.leaderboard.LoadLeaderboardScoresResult;
import com.zaldetia.sdkbridge.leaderboard.SubmitScoresResultItem;
import com.taptap.instantgame.capability.dependency.IUserInfoGetter;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuChangeListener;
import com.u3d.webglhost.customCommand.CustomCommand;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.event.HostState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import xd.dradabex.game.EmbedDradaBexGameLauncher;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public class DelegatingHolder implements ConfigBackend, NshComponent, IUserInfoGetter {
    /**
     * Set by the constructor: 25 for the Context one, 26 for the bridge reference, 29 for the
     * timeout one, otherwise the caller's value.
     */
    public final int tag;

    public final Object target;

    public DelegatingHolder(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * Empties a directory recursively but keeps the directory itself. A null listing (not a
     * directory, or unreadable) is an error, not an empty directory. An entry whose canonical path
     * differs from its path under the canonical parent, such as a symbolic link, is deleted as an entry without being
     * followed, so files outside the tree stay untouched. A failed delete is accepted only when
     * the file is already gone.
     */
    public static void deleteDirectoryContents(File file) throws IOException {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            throw new IOException("无法读取缓存目录");
        }
        // Example: for a link /cache/a pointing at /data/x, the parent-based path is /cache/a but
        // the canonical child is /data/x, so the test fails and only the link itself is removed.
        for (File child : listFiles) {
            // Only recurse into real directories, not symbolic links
            if (new File(file.getCanonicalFile(), child.getName()).equals(child.getCanonicalFile()) && child.isDirectory()) {
                // The subdirectory is emptied first because File.delete fails on a non-empty
                // directory; the child itself is then deleted below.
                deleteDirectoryContents(child);
            }
            // A false return is tolerated if the entry no longer exists; otherwise the loop stops
            // here, leaving later entries in place.
            if (!child.delete() && child.exists()) {
                throw new IOException("部分缓存未能删除，请重试");
            }
        }
    }

    /**
     * Flags 0 asks for basic fields only; getPackageArchiveInfo returns null when the file can't
     * be parsed as a package.
     */
    public PackageInfo readArchivePackageInfo(File file) {
        return ((AppUpdateManager) this.target).appContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
    }

    @Override
    public void dispatchEvent(long timeoutMillis, CallbackAdapter2 adapter, ResultCallback7 callback) {
        ((OaidHelper) this.target).submitRequest(timeoutMillis, adapter, callback);
    }

    public PackageInfo getOwnPackageInfo() throws PackageManager.NameNotFoundException {
        AppUpdateManager appUpdateManager = (AppUpdateManager) this.target;
        return appUpdateManager.appContext.getPackageManager().getPackageInfo(appUpdateManager.appContext.getPackageName(), 0);
    }

    @Override
    public void close() {
        ((OaidHelper) this.target).close();
    }

    /**
     * The attached flag is cleared before stopAnimation runs, so that call already sees the
     * spinner as detached.
     */
    @Override
    public void destroy() {
        MaterialSpinnerView materialSpinnerView = (MaterialSpinnerView) this.target;
        materialSpinnerView.attached = false;
        materialSpinnerView.stopAnimation();
    }

    /**
     * The bridge is read from the reference on each call; null is returned while none is held.
     */
    @Override
    public String getAuthorizeData() {
        NativeBridge nativeBridge = (NativeBridge) ((AtomicReference) this.target).get();
        if (nativeBridge != null) {
            return AppUtils.fetchHostFromBridge(nativeBridge);
        }
        return null;
    }

    /**
     * Any throwable from identity() becomes a Result failure object, which fails the String check,
     * so errors, a missing bridge and an empty id all yield null; an id of "42" is returned as is.
     */
    @Override
    public String getUserId() {
        NativeBridge nativeBridge = (NativeBridge) ((AtomicReference) this.target).get();
        String userId = null;
        if (nativeBridge != null) {
            Object result;
            try {
                result = nativeBridge.identity().userId;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            String value = (String) (result instanceof String ? result : null);
            if (value != null && value.length() > 0) {
                userId = value;
            }
        }
        return userId;
    }

    @Override
    public void invalidate() {
        ((OaidHelper) this.target).reset();
    }

    /**
     * Only the "pull" key counts; NaN and infinities are ignored and negatives clamp to 0, so -0.3
     * sets 0.0 while 0.7 stays 0.7, and a redraw happens only when the clamped value differs from
     * alphaLevel.
     */
    @Override
    public void setAnimatedNumber(String key, double value) {
        if (!Double.isNaN(value) && !Double.isInfinite(value) && "pull".equals(key)) {
            MaterialSpinnerView materialSpinnerView = (MaterialSpinnerView) this.target;
            materialSpinnerView.getClass();
            float max = Math.max(0.0f, (float) value);
            if (max != materialSpinnerView.alphaLevel) {
                materialSpinnerView.alphaLevel = max;
                materialSpinnerView.updateVisibility();
                materialSpinnerView.invalidate();
            }
        }
    }

    /**
     * "active" drives enabled and "refreshing" drives alwaysVisible, each parsed by
     * CommonUtils3.toBoolean with false as fallback; other keys are ignored, and startAnimation
     * plus a redraw run only when a flag actually flips.
     */
    @Override
    public void setProp(String key, Object value) {
        MaterialSpinnerView materialSpinnerView = (MaterialSpinnerView) this.target;
        // A null key throws NullPointerException here before any comparison.
        key.getClass();
        if (key.equals("active")) {
            boolean active = CommonUtils3.toBoolean(value, false);
            if (active != materialSpinnerView.enabled) {
                materialSpinnerView.enabled = active;
                materialSpinnerView.startAnimation();
                materialSpinnerView.updateVisibility();
                materialSpinnerView.invalidate();
                return;
            }
            return;
        }
        if (key.equals("refreshing")) {
            boolean refreshing = CommonUtils3.toBoolean(value, false);
            if (refreshing != materialSpinnerView.alwaysVisible) {
                materialSpinnerView.alwaysVisible = refreshing;
                materialSpinnerView.startAnimation();
                materialSpinnerView.updateVisibility();
                materialSpinnerView.invalidate();
            }
        }
    }

    @Override
    public View view() {
        return (MaterialSpinnerView) this.target;
    }

    @Override
    public String getDescription() {
        return ((OaidHelper) this.target).getOaid();
    }

    public DelegatingHolder(Context context) {
        this.tag = 25;
        this.target = new MaterialSpinnerView(context);
    }

    /**
     * Connect and read timeouts both equal `timeoutMillis`, which must be positive.
     */
    public DelegatingHolder(long timeoutMillis) {
        this.tag = 29;
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("invalid inactivity timeout");
        }
        // Starting from the shared client's builder keeps its other settings and interceptors;
        // e.g. 5000 gives 5 s connect and 5 s read timeouts, and the TimeoutInterceptor is
        // appended after the copied interceptors.
        OkHttpClient.Builder builder = HttpClients.shared.newBuilder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(timeoutMillis, timeUnit);
        builder.readTimeout(timeoutMillis, timeUnit);
        TimeoutInterceptor interceptor = new TimeoutInterceptor();
        builder.interceptors().add(interceptor);
        this.target = builder.build();
    }

    /**
     * The reference itself is stored, not its value, so a bridge set later is still seen; a null
     * reference is rejected.
     */
    public DelegatingHolder(AtomicReference atomicReference) {
        this.tag = 26;
        Intrinsics.checkNotNullParameter(atomicReference, "bridgeRef");
        this.target = atomicReference;
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates unchanged and the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(t).
        throw (T) thrown;
    }
}
