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
import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.IUserInfoGetter;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuChangeListener;
import com.taptap.instantgame.container.InstantGameActivity;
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
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A single object that plays many callback roles. `tag` selects the role and `target` holds the
 * object for that role, so each method casts `target` to the type its role needs. Calling a method
 * meant for another role fails with a ClassCastException.
 */
public class DelegatingHolder implements ConfigBackend, CompleterResolver, DelegatingStore, EncodedResult, ZoomImplementation, SubtitleTrack, StringSupplier, ItemBuffer, ISubmitScoresCallback, ILoadPlayerCenteredScoresCallback, ActivityResultListener, TorchCommandListener, ReleasableComponent, NshComponent, IUserInfoGetter, IMenuChangeListener {
    /**
     * Fixed at construction. The switches test a few specific values and send every other value to
     * the default branch.
     */
    public final int tag;

    public final Object target;

    public DelegatingHolder(Object obj, int i) {
        this.tag = i;
        this.target = obj;
    }

    /**
     * Empties a directory recursively but keeps the directory itself. A null listing (not a
     * directory, or unreadable) is an error, not an empty directory. An entry whose canonical path
     * differs from its own path, such as a symbolic link, is deleted as an entry without being
     * followed, so files outside the tree stay untouched. A failed delete is accepted only when
     * the file is already gone.
     */
    public static void deleteDirectoryContents(File file) throws IOException {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            throw new IOException("无法读取缓存目录");
        }
        for (File file2 : listFiles) {
            // Only recurse into real directories, not symbolic links
            if (file2.equals(file2.getCanonicalFile()) && file2.isDirectory()) {
                deleteDirectoryContents(file2);
            }
            if (!file2.delete() && file2.exists()) {
                throw new IOException("部分缓存未能删除，请重试");
            }
        }
    }

    /**
     * Returns the total byte size of the regular files under the subdirectory `str`, or empties it
     * and returns 0 when `clear` is set. Returns 0 if the subdirectory is missing or its path
     * resolves elsewhere through a link. Every exception, checked ones included, propagates
     * unchecked.
     */
    public static long measureOrClearCache(File file, String str, boolean clear) {
        try {
            File file2 = new File(file.getCanonicalFile(), str);
            if (file2.equals(file2.getCanonicalFile()) && file2.exists()) {
                if (clear) {
                    deleteDirectoryContents(file2);
                    return 0L;
                }
                // Iterative depth-first walk using a stack, so deep trees do not grow the call
                // stack.
                ArrayDeque arrayDeque = new ArrayDeque();
                arrayDeque.addLast(file2);
                long j = 0;
                while (!arrayDeque.isEmpty()) {
                    File file3 = (File) arrayDeque.removeLast();
                    String[] list = file3.list();
                    if (list == null) {
                        throw new IOException("无法读取缓存目录");
                    }
                    String path = file3.getPath();
                    String str2 = File.separator;
                    // The separator is added only when missing, so children of a root such as "/"
                    // do not get a doubled separator.
                    if (!path.endsWith(str2)) {
                        path = MiscUtils.concat(path, str2);
                    }
                    for (String str3 : list) {
                        String childPath = MiscUtils.concat(path, str3);
                        Set reservedDirNames = GameCacheUtils.reservedDirNames;
                        Intrinsics.checkNotNullParameter(childPath, "path");
                        GameCacheUtils.fileStatProvider.getClass();
                        // Entries whose stat returns null are skipped. Only directories are walked
                        // and only regular files are counted; other types add nothing.
                        FileStat statFile = MultiCallback.statFile(childPath);
                        if (statFile != null) {
                            FileType fileType = statFile.type;
                            if (fileType == FileType.DIRECTORY) {
                                arrayDeque.addLast(new File(childPath));
                            } else if (fileType == FileType.REGULAR_FILE) {
                                j += statFile.size;
                            }
                        }
                    }
                }
                return j;
            }
            return 0L;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Stores the completer on the target so it can be completed later. A second call fails the
     * state check. Tag 19 targets a FutureWrapper; any other tag targets a ListFuture.
     */
    @Override
    public Object setFutureResult(ManualFuture completer) {
        switch (this.tag) {
            case 19:
                FutureWrapper futureWrapper = (FutureWrapper) this.target;
                CoreUtils.checkState("The result can only set once!", futureWrapper.callback == null);
                futureWrapper.callback = completer;
                return "FutureChain[" + futureWrapper + "]";
            default:
                ListFuture listFuture = (ListFuture) this.target;
                CoreUtils.checkState("The result can only set once!", listFuture.result == null);
                listFuture.result = completer;
                return "ListFuture[" + this + "]";
        }
    }

    @Override
    public void onAttach(RequestOptionsBuilder builder) {
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override
    public Track[] getItems() {
        return (Track[]) this.target;
    }

    @Override
    public void onFinish() {
    }

    /**
     * Trim segments are applied in reverse list order. Start and end are percentages turned into
     * fractions, and the offset is degrees turned into a fraction of a turn. For example, 25, 75
     * and 90 become 0.25, 0.75 and 0.25.
     */
    public void applyTransforms(Path path) {
        ArrayList arrayList = (ArrayList) this.target;
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            TrimPathSegment segment = (TrimPathSegment) arrayList.get(size);
            if (segment != null && !segment.enabled) {
                PathUtils.trimPath(path, segment.first.getFloatValue() / 100.0f, segment.second.getFloatValue() / 100.0f, segment.third.getFloatValue() / 360.0f);
            }
        }
    }

    /**
     * Reads package metadata from an archive file without installing it. Returns null when the
     * file cannot be parsed.
     */
    public PackageInfo readArchivePackageInfo(File file) {
        return ((AppUpdateManager) this.target).appContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
    }

    @Override
    public void dispatchEvent(long j, CallbackAdapter2 adapter, ResultCallback7 callback) {
        ((OaidHelper) this.target).submitRequest(j, adapter, callback);
    }

    public PackageInfo getOwnPackageInfo() throws PackageManager.NameNotFoundException {
        AppUpdateManager appUpdateManager = (AppUpdateManager) this.target;
        return appUpdateManager.appContext.getPackageManager().getPackageInfo(appUpdateManager.appContext.getPackageName(), 0);
    }

    /**
     * Decodes an animation from a stream. A null content type counts as JSON. A zip content type,
     * or a URL path ending in ".lottie", selects zip decoding. When `str3` is non-null, the stream
     * is first written to a temp file and decoded from that file.
     */
    public ResultWrapperHolder loadAnimation(String str, InputStream inputStream, String str2, String str3) throws IOException {
        ResultWrapperHolder c;
        AnimationCacheManager cacheManager = (AnimationCacheManager) this.target;
        if (str2 == null) {
            str2 = "application/json";
        }
        // Splitting on "?" drops the query, so "a/b.lottie?v=2" is tested as "a/b.lottie".
        CacheFileFormat format = str2.contains("application/zip") || str.split("\\?")[0].endsWith(".lottie") ? CacheFileFormat.ZIP : CacheFileFormat.JSON;
        if (format == CacheFileFormat.ZIP) {
            AnimationLogger.debug();
            if (str3 == null) {
                c = StreamDecoder.decodeZip(new ZipInputStream(inputStream), null);
            } else {
                File cacheFile = cacheManager.writeTempFile(str, inputStream, format);
                c = StreamDecoder.decodeZip(new ZipInputStream(new FileInputStream(cacheFile)), str);
            }
        } else {
            AnimationLogger.debug();
            if (str3 == null) {
                c = StreamDecoder.decodeJson(inputStream, null);
            } else {
                File cacheFile = cacheManager.writeTempFile(str, inputStream, format);
                c = StreamDecoder.decodeJson(new FileInputStream(new File(cacheFile.getAbsolutePath())), str);
            }
        }
        // The temp file gets its final name only after decoding yields a value. Otherwise it keeps
        // its temporary name.
        if (str3 != null && c.value != null) {
            String s = AnimationCacheManager.cacheFileName(str, format, true);
            File file = new File(cacheManager.getCacheDir(), s);
            // The final name is the temp name with ".temp" removed. A failed rename is only
            // logged, and the decoded result is still returned.
            File file2 = new File(file.getAbsolutePath().replace(".temp", ""));
            boolean renameTo = file.renameTo(file2);
            file2.toString();
            AnimationLogger.debug();
            if (!renameTo) {
                AnimationLogger.warning("Unable to rename cache file " + file.getAbsolutePath() + " to " + file2.getAbsolutePath() + ".");
            }
        }
        return c;
    }

    @Override
    public void close() {
        ((OaidHelper) this.target).close();
    }

    @Override
    public void destroy() {
        MaterialSpinnerView materialSpinnerView = (MaterialSpinnerView) this.target;
        materialSpinnerView.attached = false;
        materialSpinnerView.stopAnimation();
    }

    @Override
    public String getAuthorizeData() {
        // The reference may be empty; in that case null is returned.
        NativeBridge nativeBridge = (NativeBridge) ((AtomicReference) this.target).get();
        if (nativeBridge != null) {
            return AppUtils.fetchHostFromBridge(nativeBridge);
        }
        return null;
    }

    /**
     * Returns null when the bridge is absent, the lookup throws, or the id is empty. Exceptions
     * are caught and turned into a failure marker instead of propagating.
     */
    @Override
    public String getUserId() {
        NativeBridge nativeBridge = (NativeBridge) ((AtomicReference) this.target).get();
        String userId = null;
        if (nativeBridge != null) {
            Object result;
            try {
                result = nativeBridge.getUserInfo().userId;
            } catch (Throwable th) {
                result = ResultFactory.createFailure(th);
            }
            String value = (String) (result instanceof FailureResult ? null : result);
            if (value != null && value.length() > 0) {
                userId = value;
            }
        }
        return userId;
    }

    @Override
    public void onCaptureCompleted(TotalCaptureResult totalCaptureResult) {
    }

    @Override
    public void invalidate() {
        ((OaidHelper) this.target).reset();
    }

    @Override
    public int getContentFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public int getContentSource() {
        return ((ContentInfo) this.target).getSource();
    }

    /**
     * This subtitle has a single event at time 0. A negative time means that event at index 0 is
     * still ahead; otherwise none remain (-1).
     */
    @Override
    public int checkOffset(long j) {
        return j < 0 ? 0 : -1;
    }

    @Override
    public ClipData getClip2() {
        return ((ContentInfo) this.target).getClip();
    }

    /**
     * Runs a script string in the game host. Tag 21 hands it to a coroutine on the H5 activity's
     * scope. Otherwise it runs through the game handle's custom command.
     */
    @Override
    public void nativeCall(String str, Function1 function) {
        switch (this.tag) {
            case 21:
                Intrinsics.checkNotNullParameter(str, "jsString");
                H5GameActivity h5GameActivity = (H5GameActivity) this.target;
                BuildersKt.launch(h5GameActivity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendStepJob(h5GameActivity, function, str, null));
                return;
            default:
                Logger2 logger2 = Logger3.logger;
                Intrinsics.checkNotNullParameter(str, "jsString");
                InstantGameActivity instantGameActivity = (InstantGameActivity) this.target;
                TJGameHandle tJGameHandle = instantGameActivity.gameHandle;
                CustomCommand customCommand = null;
                Object commandObject = null;
                // A null handle passes both state checks and then drops the call silently, because
                // no custom command exists. Only UNAVAILABLE or WAITING log a warning, and
                // `function` is then never invoked.
                if ((tJGameHandle != null ? tJGameHandle.getCurrentState() : null) != HostState.UNAVAILABLE) {
                    TJGameHandle tJGameHandle2 = instantGameActivity.gameHandle;
                    if ((tJGameHandle2 != null ? tJGameHandle2.getCurrentState() : null) != HostState.WAITING) {
                        if (instantGameActivity.isDestroyed()) {
                            logger2.w("InstantGameActivity", "activity is destroyed, not call js");
                            return;
                        }
                        TJGameHandle tJGameHandle3 = instantGameActivity.gameHandle;
                        if (tJGameHandle3 != null) {
                            customCommand = tJGameHandle3.getCustomCommand();
                            commandObject = customCommand;
                        }
                        if (commandObject != null) {
                            customCommand.runCustomScript(str, new ScriptResultListener(function));
                            return;
                        }
                        return;
                    }
                }
                TJGameHandle tJGameHandle4 = instantGameActivity.gameHandle;
                // `commandObject` is still null here, so a null handle logs as "null".
                logger2.w("InstantGameActivity", "game handle is " + (tJGameHandle4 != null ? tJGameHandle4.getCurrentState() : commandObject) + ", not call js");
                return;
        }
    }

    /**
     * Takes the earliest queued name and count. The count is passed as the request code. An empty
     * queue or an unknown fragment name drops the result with a warning.
     */
    @Override
    public void onIntentSenderResult(Object obj) {
        IntentSenderResult result = (IntentSenderResult) obj;
        androidx.fragment.app.s fragmentManager = (androidx.fragment.app.s) this.target;
        NameCount nameCount = (NameCount) fragmentManager.C.pollFirst();
        if (nameCount == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        String str = nameCount.name;
        int i = nameCount.count;
        Fragment c = fragmentManager.c.c(str);
        if (c == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + str);
            return;
        }
        c.onActivityResult(i, result.resultCode, result.data);
    }

    /**
     * `rect` must be non-null. A null handler ignores the change.
     */
    @Override
    public void onChange(JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "rect");
        MenuChangeHandler handler = (MenuChangeHandler) this.target;
        if (handler != null) {
            handler.onChange(jsonObject);
        }
    }

    /**
     * Tag 12: only a timeout fails the future; any other failure completes it with an empty list.
     * Default: codec errors report code 1 and all others report 0.
     */
    @Override
    public void onFailure(Throwable th) {
        switch (this.tag) {
            case 12:
                ManualFuture manualFuture = (ManualFuture) this.target;
                if (th instanceof TimeoutException) {
                    manualFuture.setException(th);
                    return;
                } else {
                    manualFuture.set(Collections.EMPTY_LIST);
                    return;
                }
            default:
                CodecErrorCallback callback = (CodecErrorCallback) ((BridgeAdapter) this.target).delegate;
                if (th instanceof MediaCodec.CodecException) {
                    MediaCodec.CodecException codecException = (MediaCodec.CodecException) th;
                    callback.onError(1, codecException.getMessage(), codecException);
                    return;
                } else {
                    callback.onError(0, th.getMessage(), th);
                    return;
                }
        }
    }

    /**
     * The list is copied, so later changes by its producer do not reach the future. A null list
     * throws.
     */
    @Override
    public void onSuccess(Object obj) {
        switch (this.tag) {
            case 12:
                List list = (List) obj;
                list.getClass();
                ((ManualFuture) this.target).set(new ArrayList(list));
                return;
            default:
                Void ignored = (Void) obj;
                return;
        }
    }

    /**
     * Only index 0 exists; any other index fails the argument check.
     */
    @Override
    public long getStartOffset(int i) {
        Checks.checkArgument(i == 0);
        return 0L;
    }

    @Override
    public MergeableStore delegate() {
        return (MergeableStore) this.target;
    }

    @Override
    public void release() {
    }

    /**
     * Always at least 1.0. A missing value, or one below 1, means no digital zoom.
     */
    @Override
    public float getMaxDigitalZoom() {
        Float f = (Float) ((CameraCharacteristicsCompat) this.target).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (f == null) {
            return 1.0f;
        }
        if (f.floatValue() < 1.0f) {
            return 1.0f;
        }
        return f.floatValue();
    }

    /**
     * Only the "pull" key is handled. NaN and infinite values are ignored, and negatives clamp to
     * 0, so -0.3 gives 0. The view redraws only on change.
     */
    @Override
    public void setAnimatedNumber(String str, double d) {
        if (!Double.isNaN(d) && !Double.isInfinite(d) && "pull".equals(str)) {
            MaterialSpinnerView materialSpinnerView = (MaterialSpinnerView) this.target;
            materialSpinnerView.getClass();
            float max = Math.max(0.0f, (float) d);
            if (max != materialSpinnerView.alphaLevel) {
                materialSpinnerView.alphaLevel = max;
                materialSpinnerView.updateVisibility();
                materialSpinnerView.invalidate();
            }
        }
    }

    /**
     * Handles "active" and "refreshing" and ignores other keys. Values convert to boolean with
     * false as the fallback. Each change restarts the animation, then updates visibility and
     * redraws. Unchanged values do nothing.
     */
    @Override
    public void setProp(String str, Object obj) {
        MaterialSpinnerView materialSpinnerView = (MaterialSpinnerView) this.target;
        // A null key throws NullPointerException.
        str.getClass();
        if (str.equals("active")) {
            boolean y = CommonUtils3.toBoolean(obj, false);
            if (y != materialSpinnerView.enabled) {
                materialSpinnerView.enabled = y;
                materialSpinnerView.startAnimation();
                materialSpinnerView.updateVisibility();
                materialSpinnerView.invalidate();
                return;
            }
            return;
        }
        if (str.equals("refreshing")) {
            boolean y2 = CommonUtils3.toBoolean(obj, false);
            if (y2 != materialSpinnerView.alwaysVisible) {
                materialSpinnerView.alwaysVisible = y2;
                materialSpinnerView.startAnimation();
                materialSpinnerView.updateVisibility();
                materialSpinnerView.invalidate();
            }
        }
    }

    @Override
    public int size() {
        return ((Track[]) this.target).length;
    }

    @Override
    public List getListForOffset(long j) {
        return j >= 0 ? (List) this.target : Collections.EMPTY_LIST;
    }

    @Override
    public String toString() {
        switch (this.tag) {
            case 10:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public float getDefaultScale() {
        return 1.0f;
    }

    @Override
    public View view() {
        return (MaterialSpinnerView) this.target;
    }

    @Override
    public String getDescription() {
        return ((OaidHelper) this.target).getOaid();
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    /**
     * Tag 27 holds the extra-cropping quirk lookup. Any other tag starts with an empty mutable
     * list.
     */
    public DelegatingHolder(int i) {
        this.tag = i;
        switch (i) {
            case 27:
                ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) CameraQuirks.quirks.findInstance(ExtraCroppingQuirk.class);
                this.target = quirk;
                return;
            default:
                this.target = new ArrayList();
                return;
        }
    }

    @Override
    public void onSuccess(SubmitScoresResultItem[] submitScoresResultItemArr) {
        HttpTimeoutTask task = (HttpTimeoutTask) this.target;
        ((EmbedDradaBexGameLauncher) task.launcher).deliverLeaderboardResult(task.requestId, true, submitScoresResultItemArr, 0L, "");
    }

    @Override
    public void onSuccess(LoadLeaderboardScoresResult loadLeaderboardScoresResult) {
        LeaderboardScoresRequest request = (LeaderboardScoresRequest) this.target;
        request.launcher.deliverLeaderboardResult(request.requestId, true, loadLeaderboardScoresResult, 0L, "");
    }

    public DelegatingHolder(AnimationCacheManager cacheManager, MiniAppRuntimeHelper fullCleanupAction) {
        this.tag = 0;
        this.target = cacheManager;
    }

    /**
     * Failures pass the code and message with no result. Successes pass code 0 and an empty
     * message.
     */
    @Override
    public void onFailure(long code, String message) {
        switch (this.tag) {
            case 14:
                HttpTimeoutTask task = (HttpTimeoutTask) this.target;
                ((EmbedDradaBexGameLauncher) task.launcher).deliverLeaderboardResult(task.requestId, false, null, code, message);
                return;
            default:
                LeaderboardScoresRequest request = (LeaderboardScoresRequest) this.target;
                request.launcher.deliverLeaderboardResult(request.requestId, false, null, code, message);
                return;
        }
    }

    public DelegatingHolder(Context context) {
        this.tag = 25;
        this.target = new MaterialSpinnerView(context);
    }

    /**
     * Connect and read timeouts both equal `j` milliseconds. `j` must be positive.
     */
    public DelegatingHolder(long j) {
        this.tag = 29;
        if (j <= 0) {
            throw new IllegalArgumentException("invalid inactivity timeout");
        }
        HttpClientBuilder builder = HttpClients.shared.newBuilder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(j, timeUnit);
        builder.readTimeout(j, timeUnit);
        TimeoutInterceptor interceptor = new TimeoutInterceptor();
        builder.interceptors.add(interceptor);
        this.target = new OkHttpClient(builder);
    }

    public DelegatingHolder(ControllerAdapter controllerAdapter) {
        this.tag = 17;
        this.target = (CaptureSessionOnClosedNotCalledQuirk) controllerAdapter.findInstance(CaptureSessionOnClosedNotCalledQuirk.class);
    }

    /**
     * From API 28 the device must be non-null. Older versions wrap the handler instead.
     */
    public DelegatingHolder(CameraDevice cameraDevice, Handler handler) {
        this.tag = 6;
        if (Build.VERSION.SDK_INT >= 28) {
            this.target = new CameraSessionCreator(Objects.requireNonNull(cameraDevice), null);
        } else {
            this.target = new LegacyCameraSessionCreator(cameraDevice, new CameraHandlerParams(handler));
        }
    }

    public DelegatingHolder(AtomicReference atomicReference) {
        this.tag = 26;
        // The reference must be non-null; its contents may be null.
        Intrinsics.checkNotNullParameter(atomicReference, "bridgeRef");
        this.target = atomicReference;
    }

    public DelegatingHolder(ContentInfo info) {
        this.tag = 10;
        // Rejects a null info with NullPointerException.
        info.getClass();
        this.target = info;
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
