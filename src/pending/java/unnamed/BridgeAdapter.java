package unnamed;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldetia.sdkbridge.leaderboard.ILoadLeaderboardScoresCallback;
import com.zaldetia.sdkbridge.leaderboard.LoadLeaderboardScoresResult;
import com.taptap.game.launcher.database.Converters$toStringMap$mapType$1;
import com.taptap.game.launcher.database.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt;
import com.taptap.instantgame.capability.dependency.launcher.ILaunchTask;
import com.taptap.instantgame.capability.dependency.launcher.IUpdateState;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOptionKt;
import com.taptap.instantgame.capability.dependency.statistics.NetworkOption;
import com.taptap.instantgame.capability.dependency.statistics.NetworkOptionKt;
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.container.InstantGameActivity;
import com.taptap.instantgame.container.task.InstantGameMainService;
import com.taptap.instantgame.net.handler.IObtainAuthorization;
import com.tds.themis.ThemisCallBack;
import com.u3d.webglhost.runtime.listener.OnReportPerformanceListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * One class serves many unrelated callbacks. `role` picks the behaviour, and the type of
 * `delegate` depends on it. Each method casts `delegate` to the type it expects, so calling a
 * method on an instance built for another role throws ClassCastException.
 */
public final class BridgeAdapter implements OnReportPerformanceListener, AsyncTransform, FutureFunction, IObtainAuthorization, ILoadLeaderboardScoresCallback, ThemisCallBack, ResultCallback, ApiCallReporter, FutureListener, ModelFactory, ILaunchTask {
    public static volatile BridgeAdapter instance;
    public static volatile Object lock;
    public final int role;
    public Object delegate;

    public BridgeAdapter(Object delegate, int role) {
        this.role = role;
        this.delegate = delegate;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static BridgeAdapter fromCameraCharacteristics(CharacteristicsSource characteristics) {
        BridgeAdapter dynamicRangeProfilesCompat = null;
        // The wrapper is built only on API 33 and above, and only when the camera reports
        // profiles. Otherwise the shared default is returned.
        if (Build.VERSION.SDK_INT >= 33) {
            DynamicRangeProfiles dynamicRangeProfiles = (DynamicRangeProfiles) characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
            if (dynamicRangeProfiles != null) {
                CoreUtils.checkState("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", Build.VERSION.SDK_INT >= 33);
                dynamicRangeProfilesCompat = new BridgeAdapter(new DynamicRangeProfilesWrapper(dynamicRangeProfiles), 14);
            }
        }
        if (dynamicRangeProfilesCompat == null) {
            return StandardDynamicRangeProfiles.DEFAULT_PROVIDER;
        }
        return dynamicRangeProfilesCompat;
    }

    public void addEntry(ChunkTable table) {
        Map map = (LinkedHashMap) this.delegate;
        long[] times = table.times;
        // Tables with no times are ignored. A table whose first time is already a key is dropped,
        // so the first one added wins.
        if (times.length > 0 && !map.containsKey(times[0])) {
            map.put(Long.valueOf(table.times[0]), table);
        }
    }

    public Object convertImage(Object input) throws Exception {
        ImageInput imageInput = (ImageInput) input;
        ImagePacket packet = imageInput.packet;
        int format = packet.format;
        Object image = packet.data;
        ImagePacket result;
        try {
            // Format 35 is re-encoded through convertYuvToJpeg. Formats 256 and 4101 keep their
            // own bytes, and any other format is rejected before any work is done.
            if (format != 35) {
                if (format != 256 && format != 4101) {
                    throw new IllegalArgumentException("Unexpected format: " + format);
                }
                result = buildResult(imageInput, format);
            } else {
                result = convertYuvToJpeg(imageInput);
            }
        } catch (Throwable e) {
            ((ImageFrame) packet.data).close();
            throw e;
        }
        ((ImageFrame) image).close();
        return result;
    }

    public static ImagePacket convertYuvToJpeg(ImageInput input) throws ImageException {
        ImagePacket packet = input.packet;
        ImageFrame frame = (ImageFrame) packet.data;
        Rect rect = packet.cropRect;
        byte[] jpegBytes;
        try {
            jpegBytes = SharedUtils.encodeToJpeg(frame, rect, input.jpegQuality, packet.rotationDegrees);
        } catch (EncodeException e) {
            throw new ImageException("Failed to encode the image to JPEG.", e);
        }
        ExifData exif;
        try {
            // The Exif data is read back from the freshly encoded bytes, not taken from the input
            // packet, so it matches what the encoder wrote.
            exif = new ExifData(new ExifReader(new ByteArrayInputStream(jpegBytes)));
        } catch (IOException e) {
            throw new ImageException("Failed to extract Exif from YUV-generated JPEG", e);
        }
        RectF normalizedRect = Geometry.NORMALIZED_RECT;
        // The output contains only the crop region, so the crop rect becomes (0, 0, w, h) and the
        // transform is shifted by the old crop origin. For example, a crop from (100, 50) to (740,
        // 530) yields a 640x480 image and a translate of (-100, -50).
        Matrix matrix = new Matrix(packet.transform);
        matrix.postTranslate(-rect.left, -rect.top);
        return new ImagePacket(jpegBytes, exif, 256, new Size(rect.width(), rect.height()), new Rect(0, 0, rect.width(), rect.height()), packet.rotationDegrees, matrix, packet.captureResult);
    }

    public ImagePacket buildResult(ImageInput input, int format) {
        ImagePacket packet = input.packet;
        BridgeAdapter quirkHolder = (BridgeAdapter) this.delegate;
        ImageFrame frame = (ImageFrame) packet.data;
        IncorrectJpegMetadataQuirk quirk = (IncorrectJpegMetadataQuirk) quirkHolder.delegate;
        int start = 0;
        byte[] bytes;
        if (quirk != null) {
            // The JPEG fix-up runs only when the quirk is present. The delegate here is itself a
            // BridgeAdapter built with role 27, so this method needs an instance made through the
            // ControllerAdapter constructor with any other role.
            ByteBuffer buffer = frame.getPlanes()[0].getPlaneBuffer();
            int capacity = buffer.capacity();
            bytes = new byte[capacity];
            ((Buffer) buffer).rewind();
            buffer.get(bytes);
            int searchIndex = 2;
            int markerIndex = 2;
            // Walk the JPEG segments up to the start-of-scan marker; if it is not reached,
            // look for a later start-of-image marker and cut the data from there.
            while (true) {
                // If the walk stops on something that is not 0xFF, or the next segment header
                // would run past the end, the data is treated as malformed. The code then falls
                // back to scanning for a 0xFF 0xD8 pair from index 2.
                if (markerIndex + 4 <= capacity && bytes[markerIndex] == -1) {
                    if (bytes[markerIndex + 1] != -38) {
                        // The two bytes after the marker are a big-endian segment length that
                        // counts themselves but not the two marker bytes. For example, 0x00 0x10
                        // gives 16, so the walk moves 18 bytes on to the next marker.
                        markerIndex += ((bytes[markerIndex + 2] & 0xff) << 8 | bytes[markerIndex + 3] & 0xff) + 2;
                        continue;
                    }
                } else {
                    while (true) {
                        int next = searchIndex + 1;
                        if (next > capacity) {
                            start = -1;
                            break;
                        }
                        if (bytes[searchIndex] == -1 && bytes[next] == -40) {
                            start = searchIndex;
                            break;
                        }
                        searchIndex = next;
                    }
                    // If no start-of-image pair is found, the full unmodified copy is kept.
                    if (start == -1) {
                        break;
                    }
                }
                // When the start-of-scan marker is reached, start is still 0, so this only trims
                // the copy to the buffer limit. When a later 0xFF 0xD8 pair is found, everything
                // before it is dropped.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit());
                break;
            }
        } else {
            ByteBuffer buffer = frame.getPlanes()[0].getPlaneBuffer();
            bytes = new byte[buffer.capacity()];
            ((Buffer) buffer).rewind();
            buffer.get(bytes);
        }
        ExifData exif = packet.exif;
        Objects.requireNonNull(exif);
        return new ImagePacket(bytes, exif, format, packet.size, packet.cropRect, packet.rotationDegrees, packet.transform, packet.captureResult);
    }

    @Override
    public Model create(Class modelClass, ExtrasBundle extras) {
        ModelInitializer[] initializers = (ModelInitializer[]) this.delegate;
        DefaultModel model = null;
        // A match only decides whether a DefaultModel is returned. A class with no matching
        // initializer throws.
        for (ModelInitializer initializer : initializers) {
            if (initializer.modelClass.equals(modelClass)) {
                model = new DefaultModel();
            }
        }
        if (model != null) {
            return model;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }

    @Override
    public void deliverPermissionResult(Object result) {
        Map map = (Map) result;
        androidx.fragment.app.s fragmentManager = (androidx.fragment.app.s) this.delegate;
        Set keySet = map.keySet();
        // Permissions and grant results are paired by position. This relies on keySet and values
        // iterating the same map in the same order.
        String[] permissions = (String[]) keySet.toArray(new String[keySet.size()]);
        ArrayList grants = new ArrayList(map.values());
        int[] grantResults = new int[grants.size()];
        for (int i = 0; i < grants.size(); i++) {
            // true becomes 0 and false becomes -1, matching the grant codes
            // onRequestPermissionsResult expects.
            grantResults[i] = ((Boolean) grants.get(i)).booleanValue() ? 0 : -1;
        }
        NameCount request = (NameCount) fragmentManager.C.pollFirst();
        // A result with no outstanding request is logged and dropped.
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }
        String who = request.name;
        int requestCode = request.count;
        Fragment fragment = fragmentManager.c.c(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
            return;
        }
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public ByteBuffer getPlaneBuffer() {
        return ((Image.Plane) this.delegate).getBuffer();
    }

    public int getPixelStride2() {
        return ((Image.Plane) this.delegate).getPixelStride();
    }

    public int getRowStride2() {
        return ((Image.Plane) this.delegate).getRowStride();
    }

    public void stopProcess(String processName) {
        InstantGameMainService service = (InstantGameMainService) this.delegate;
        IStatusListener listener = (IStatusListener) service.pendingRequests.get(processName);
        if (listener != null) {
            try {
                // Listener failures are swallowed. The listener is not removed from
                // pendingRequests here.
                listener.notifyStatus(processName, true);
            } catch (Throwable e) {
                SharedUtils.createFailure(e);
            }
        }
    }

    @Override
    public String getAuthKeyId() {
        return AuthorizeUtil.INSTANCE.getAuthKeyId();
    }

    @Override
    public String getAuthMacKey() {
        return AuthorizeUtil.INSTANCE.getAuthMacKey();
    }

    @Override
    public String getAuthXUA() {
        return AuthorizeUtil.INSTANCE.getAuthXUA();
    }

    @Override
    public String getExceptionMessage() {
        return "";
    }

    @Override
    public String getExtraMessage() {
        return ((EmbedDradaBexGameLauncher) this.delegate).themisGetExtraMessage();
    }

    @Override
    public String getExtraMessageEx(String message) {
        return message;
    }

    @Override
    public String getInstantGameVersion() {
        return "2.19.0";
    }

    @Override
    public String getSignSecretKey() {
        return (String) ((StartupTaskRunner2) this.delegate).invoke();
    }

    public ChunkTable mergeEntries() {
        ArrayList sizeList = new ArrayList();
        ArrayList offsetList = new ArrayList();
        ArrayList durationList = new ArrayList();
        ArrayList timeList = new ArrayList();
        // Tables are concatenated in insertion order, because the delegate is a LinkedHashMap. For
        // example, tables with 3 and 5 sizes give 8 entries, and the second table starts at index
        // 3.
        for (ChunkTable table : (Collection<ChunkTable>) ((LinkedHashMap) this.delegate).values()) {
            sizeList.add(table.sizes);
            offsetList.add(table.offsets);
            durationList.add(table.durations);
            timeList.add(table.times);
        }
        int[][] sizes = (int[][]) sizeList.toArray(new int[sizeList.size()][]);
        // The length is summed as a long so that a total above the int range is caught by the
        // check, rather than wrapping into a negative array size.
        long total = 0;
        for (int[] part : sizes) {
            total += part.length;
        }
        int count = (int) total;
        Checks.checkArgument(total, "the total number of elements (%s) in the arrays must fit in an int", total == ((long) count));
        int[] mergedSizes = new int[count];
        int position = 0;
        for (int[] part : sizes) {
            System.arraycopy(part, 0, mergedSizes, position, part.length);
            position += part.length;
        }
        return new ChunkTable(mergedSizes, Checks.concat((long[][]) offsetList.toArray(new long[offsetList.size()][])), Checks.concat((long[][]) durationList.toArray(new long[durationList.size()][])), Checks.concat((long[][]) timeList.toArray(new long[timeList.size()][])));
    }

    public List getList() {
        return (List) this.delegate;
    }

    @Override
    public void reportBridgeCall(String category, String className, String methodName, String result, long durationMs, Integer errorCode, String errorMessage) {
        try {
            IRunningGameInfo runningGameInfo = (IRunningGameInfo) ((RunningGameInfoSupplier) this.delegate).invoke();
            JSONObject event = new JSONObject();
            event.put("game_id", runningGameInfo.getTapAppId());
            event.put("mini_game_id", runningGameInfo.getAppId());
            event.put("session_id", runningGameInfo.getSessionId());
            String mapTrackValue = MiniGameTypeKt.mapTrackValue(runningGameInfo.getGameType());
            // A game type with no mapping is reported as "taptap".
            if (mapTrackValue == null) {
                mapTrackValue = "taptap";
            }
            event.put("mini_game_engine_type", mapTrackValue);
            event.put("env_type", MiniGameTypeKt.getEnvValue(runningGameInfo));
            // This version must match getInstantGameVersion.
            event.put("host_runtime_version", "2.19.0");
            event.put("mini_game_version", runningGameInfo.getVersionName());
            event.put("category", category);
            event.put("class_name", className);
            event.put("method_name", methodName);
            event.put("result", result);
            event.put("duration_ms", durationMs);
            event.put("error_code", errorCode);
            event.put("error_message", errorMessage);
            HostTrackerLogUtils.INSTANCE.sendApm("bridge_api_call", event);
        } catch (Throwable e) {
            // Any failure, including a checked JSONException, reaches the caller unchecked.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onReportPerformance(String data) {
        InstantGameActivity instantGameActivity = (InstantGameActivity) this.delegate;
        try {
            JsonElement element = JsonParser.parseString(data);
            // Input that is not a JSON object is ignored.
            if (!(element instanceof JsonObject)) {
                element = null;
            }
            if (element == null) {
                return;
            }
            JsonObject json = (JsonObject) element;
            JSONObject report = new JSONObject();
            GameSession gameInfo = ErrorFactory.getGameSession(instantGameActivity);
            MediaUtils.fillGameInfo(report, gameInfo);
            Object actionValue;
            // Each field is read independently. A missing or mistyped field becomes null instead
            // of aborting the report.
            try {
                actionValue = JsonHolder.converter.fromJson(json.get("action"), String.class);
            } catch (Throwable e) {
                actionValue = SharedUtils.createFailure(e);
            }
            if (actionValue instanceof FailedResult) {
                actionValue = null;
            }
            String action = (String) actionValue;
            // An empty action is treated the same as a missing one.
            if (action != null && action.length() == 0) {
                action = null;
            }
            String eventName = "";
            if (action != null) {
                if (StringFunctionsKt.startsWith(action, "launch", false)) {
                    // The option code is the integer after the last '.', so "launch.3" gives 3. A
                    // non-numeric suffix throws, and the outer catch swallows it, so nothing is
                    // sent. Launch events are handed off here and never sent as APM below.
                    LaunchOption option = LaunchOptionKt.getLaunchOption(Integer.parseInt((String) IterableUtils.last(StringUtils.split(action, 6, new String[]{"."}))));
                    if (option == null) {
                        return;
                    }
                    Object timestampValue;
                    try {
                        timestampValue = JsonHolder.converter.fromJson(json.get("timestamp"), Long.class);
                    } catch (Throwable e) {
                        timestampValue = SharedUtils.createFailure(e);
                    }
                    if (timestampValue instanceof FailedResult) {
                        timestampValue = null;
                    }
                    Long timestamp = (Long) timestampValue;
                    if (timestamp != null) {
                        InstantGamePerformanceStatistics.INSTANCE.reportGameLaunch(instantGameActivity, option, timestamp.longValue());
                    }
                    return;
                }
                if (!StringFunctionsKt.startsWith(action, "network", false)) {
                    if (action.equals("performance")) {
                        eventName = "minigame_performance";
                        Long optionTime = InstantGamePerformanceStatistics.INSTANCE.getOptionTime(instantGameActivity, LaunchOption.START.getCode());
                        // A performance report is dropped unless the START launch time was
                        // recorded for this activity.
                        if (optionTime == null) {
                            return;
                        }
                        PerformanceHelper.fillPerformance(report, element, NullSafety.areEqual(gameInfo.info.isAutoTest(), Boolean.TRUE), optionTime.longValue());
                    } else if (StringFunctionsKt.startsWith(action, "jsError", false)) {
                        eventName = "minigame_js_error";
                        Object errorType;
                        try {
                            errorType = JsonHolder.converter.fromJson(json.get("errorType"), Long.class);
                        } catch (Throwable e) {
                            errorType = SharedUtils.createFailure(e);
                        }
                        if (errorType instanceof FailedResult) {
                            errorType = null;
                        }
                        report.put("error_type", errorType);
                        Object errorStackValue;
                        try {
                            errorStackValue = JsonHolder.converter.fromJson(json.get("errorStack"), String.class);
                        } catch (Throwable e) {
                            errorStackValue = SharedUtils.createFailure(e);
                        }
                        if (errorStackValue instanceof FailedResult) {
                            errorStackValue = null;
                        }
                        String errorStack = (String) errorStackValue;
                        // The error stack is cut to its first 400 characters.
                        if (errorStack != null && errorStack.length() > 400) {
                            errorStack = errorStack.substring(0, 400);
                        }
                        report.put("error_stack", errorStack);
                    }
                } else {
                    NetworkOption networkOption = NetworkOptionKt.getNetworkOption(Integer.parseInt((String) IterableUtils.last(StringUtils.split(action, 6, new String[]{"."}))));
                    if (networkOption == null) {
                        return;
                    }
                    Object requestIdValue;
                    try {
                        requestIdValue = JsonHolder.converter.fromJson(json.get("requestId"), String.class);
                    } catch (Throwable e) {
                        requestIdValue = SharedUtils.createFailure(e);
                    }
                    if (requestIdValue instanceof FailedResult) {
                        requestIdValue = null;
                    }
                    String requestId = (String) requestIdValue;
                    // A missing request id becomes "", so all such requests share a single
                    // start-time slot.
                    if (requestId == null) {
                        requestId = "";
                    }
                    report.put("network_type", NetworkOptionKt.getNetworkType(networkOption));
                    Object url;
                    try {
                        url = JsonHolder.converter.fromJson(json.get("url"), String.class);
                    } catch (Throwable e) {
                        url = SharedUtils.createFailure(e);
                    }
                    if (url instanceof FailedResult) {
                        url = null;
                    }
                    // org.json's put with a null value removes the key, so fields that could not
                    // be read are left out of the report.
                    report.put("url", url);
                    report.put("requestId", requestId);
                    Object method;
                    try {
                        method = JsonHolder.converter.fromJson(json.get("method"), String.class);
                    } catch (Throwable e) {
                        method = SharedUtils.createFailure(e);
                    }
                    if (method instanceof FailedResult) {
                        method = null;
                    }
                    report.put("method", method);
                    Object timestampValue;
                    try {
                        timestampValue = JsonHolder.converter.fromJson(json.get("timestamp"), Long.class);
                    } catch (Throwable e) {
                        timestampValue = SharedUtils.createFailure(e);
                    }
                    if (timestampValue instanceof FailedResult) {
                        timestampValue = null;
                    }
                    Long timestamp = (Long) timestampValue;
                    // A network event without a timestamp is dropped entirely.
                    if (timestamp == null) {
                        return;
                    }
                    long longValue = timestamp.longValue();
                    if (networkOption.isStart()) {
                        InstantGamePerformanceStatistics.INSTANCE.putNetworkStartTime(instantGameActivity, requestId, longValue);
                        eventName = "minigame_network_start";
                    } else {
                        Object byteLength;
                        try {
                            byteLength = JsonHolder.converter.fromJson(json.get("byteLength"), Integer.class);
                        } catch (Throwable e) {
                            byteLength = SharedUtils.createFailure(e);
                        }
                        if (byteLength instanceof FailedResult) {
                            byteLength = null;
                        }
                        report.put("byte_length", byteLength);
                        Object success;
                        try {
                            success = JsonHolder.converter.fromJson(json.get("success"), Boolean.class);
                        } catch (Throwable e) {
                            success = SharedUtils.createFailure(e);
                        }
                        if (success instanceof FailedResult) {
                            success = null;
                        }
                        report.put("success", success);
                        Object errorNo;
                        try {
                            errorNo = JsonHolder.converter.fromJson(json.get("errorNo"), Integer.class);
                        } catch (Throwable e) {
                            errorNo = SharedUtils.createFailure(e);
                        }
                        if (errorNo instanceof FailedResult) {
                            errorNo = null;
                        }
                        report.put("error_no", errorNo);
                        Object errorMsg;
                        try {
                            errorMsg = JsonHolder.converter.fromJson(json.get("errorMsg"), String.class);
                        } catch (Throwable e) {
                            errorMsg = SharedUtils.createFailure(e);
                        }
                        if (errorMsg instanceof FailedResult) {
                            errorMsg = null;
                        }
                        report.put("error_msg", errorMsg);
                        Long networkStartTime = InstantGamePerformanceStatistics.INSTANCE.getNetworkStartTime(instantGameActivity, requestId);
                        if (networkStartTime == null) {
                            return;
                        }
                        // Cost is end minus the recorded start. For example, a start at 1000 and
                        // an end at 1250 give 250. An end with no recorded start is dropped.
                        report.put("cost", longValue - networkStartTime.longValue());
                        eventName = "minigame_network_end";
                    }
                }
            }
            if (InstantGamePerformanceStatistics.INSTANCE.isPerformanceReport()) {
                HostTrackerLogUtils.INSTANCE.sendApm(eventName, report);
            }
        } catch (Throwable e) {
            SharedUtils.createFailure(e);
        }
    }

    public HashMap parseStringMap(String value) {
        // Empty input means "no map", so null is returned. The value itself must not be null.
        if (value.length() == 0) {
            return null;
        }
        Type type = new Converters$toStringMap$mapType$1().getType();
        return (HashMap) ((Gson) this.delegate).fromJson(value, type);
    }

    public HashMap loadPackageSizes() {
        HashMap hashMap = new HashMap();
        Map<String, ?> all = ((MiniAppStorageManager) this.delegate).context.getSharedPreferences("lite.storage.pkgsize.v1", 0).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Only String values are kept; entries of any other type in the preferences file are
            // skipped.
            if (value instanceof String) {
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }

    @Override
    public void onCancel() {
        ((Transition) this.delegate).cancel();
    }

    @Override
    public void onFailure(long code, String message) {
        LeaderboardRequest request = (LeaderboardRequest) this.delegate;
        request.handler.deliver(request.requestKey, false, null, code, message);
    }

    @Override
    public void onSuccess(LoadLeaderboardScoresResult loadLeaderboardScoresResult) {
        LeaderboardRequest request = (LeaderboardRequest) this.delegate;
        // On success the handler gets code 0 and an empty message.
        request.handler.deliver(request.requestKey, true, loadLeaderboardScoresResult, 0L, "");
    }

    @Override
    public void onHandleThemisState(int state, String message) {
        EmbedDradaBexGameLauncher launcher = EmbedDradaBexGameLauncher.INSTANCE;
    }

    public void savePackageSizes(Map map, HashSet removedKeys) {
        // This writes the same preferences file that loadPackageSizes reads.
        SharedPreferences.Editor edit = ((MiniAppStorageManager) this.delegate).context.getSharedPreferences("lite.storage.pkgsize.v1", 0).edit();
        for (String key : (HashSet<String>) removedKeys) {
            edit.remove(key);
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            edit.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // apply() commits asynchronously, so a failed write is not reported here.
        edit.apply();
    }

    public BridgeAdapter(int role) {
        this.role = role;
        // Role 9 holds the LinkedHashMap used by addEntry and mergeEntries. Role 11 holds the Gson
        // used by the parse methods. Role 13 holds a quirk lookup that may be null. Every other
        // role leaves delegate null.
        switch (role) {
            case 9:
                this.delegate = new LinkedHashMap();
                return;
            case 11:
                this.delegate = new Gson();
                return;
            case 13:
                this.delegate = (SmallDisplaySizeQuirk) DeviceQuirkList.QUIRKS.get(SmallDisplaySizeQuirk.class);
                return;
            default:
                return;
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (this.role) {
            case 8:
                Void unused = (Void) result;
                return;
            default:
                InputBuffer inputBuffer = (InputBuffer) result;
                EncoderController controller = (EncoderController) this.delegate;
                long timestamp = PerformanceHelper.currentTimeUs();
                if (inputBuffer.submitted.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                // The presentation time must be non-negative; it is taken from the current clock
                // in microseconds.
                CoreUtils.checkArgument(timestamp >= 0);
                inputBuffer.presentationTimeUs = timestamp;
                if (inputBuffer.submitted.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                inputBuffer.endOfStream = true;
                ManualFuture manualFuture = inputBuffer.completer;
                Buffer buffer = inputBuffer.buffer;
                // getAndSet makes sure the buffer is queued at most once, even if another path
                // submits or cancels it concurrently. The earlier checks throw instead of silently
                // skipping.
                if (!inputBuffer.submitted.getAndSet(true)) {
                    try {
                        // Flag 4 is passed only when endOfStream is set, and it was set just
                        // above, so this buffer always ends the stream.
                        inputBuffer.codec.queueInputBuffer(inputBuffer.index, buffer.position(), buffer.limit(), inputBuffer.presentationTimeUs, inputBuffer.endOfStream ? 4 : 0);
                        manualFuture.set(null);
                    } catch (IllegalStateException e) {
                        manualFuture.setException(e);
                    }
                }
                // The follow-up callback is attached to a non-cancellable view of the termination
                // future, so cancelling that view cannot cancel the buffer's own termination. The
                // callback runs on the controller's executor.
                ShapeParser.addCallback(ShapeParser.nonCancellable(inputBuffer.terminationFuture), new DelegatingHolder(this, 16), controller.executor);
                return;
        }
    }

    public GameInfo parseGameInfo(String gameInfoString) {
        // An empty string means no game info, and null is returned.
        if (gameInfoString.length() == 0) {
            return null;
        }
        return (GameInfo) ((Gson) this.delegate).fromJson(gameInfoString, GameInfo.class);
    }

    @Override
    public ListenableResult apply(Object input) {
        // The function runs synchronously. If it throws, the exception reaches the caller instead
        // of going into the returned future.
        return ShapeParser.immediate(((ObjectFunction) this.delegate).apply(input));
    }

    @Override
    public void onDestroy() {
        Iterable entries = GameLauncherBridge.cache.entrySet();
        IUpdateService updateService = (IUpdateService) this.delegate;
        for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            IUpdateState updateState = (IUpdateState) entry.getKey();
            UpdateStateHost updateStateHost = (UpdateStateHost) entry.getValue();
            // remove(key, value) drops the entry only if it still maps to this host. A host that
            // was replaced concurrently is therefore not released twice. Only hosts bound to this
            // service, compared by binder, are touched.
            if (NullSafety.areEqual(updateStateHost.service.asBinder(), updateService.asBinder()) && GameLauncherBridge.cache.remove(updateState, updateStateHost)) {
                updateStateHost.release();
            }
        }
        GameLauncherBridge gameLauncherBridge = GameLauncherBridge.INSTANCE;
        try {
            // The service is destroyed after its listeners are released. A failure here is logged,
            // not thrown.
            updateService.onDestroy();
        } catch (Exception e) {
            GameLauncherBridge.logFailure(gameLauncherBridge, "destroy_launch_task", e);
        }
    }

    @Override
    public boolean hasUpdate() {
        Boolean hasUpdate;
        GameLauncherBridge gameLauncherBridge = GameLauncherBridge.INSTANCE;
        IUpdateService updateService = (IUpdateService) this.delegate;
        try {
            // Any failure from the service is logged and treated as "no update".
            hasUpdate = updateService.hasUpdate();
        } catch (Exception e) {
            GameLauncherBridge.logFailure(gameLauncherBridge, "has_update", e);
            hasUpdate = null;
        }
        if (hasUpdate != null) {
            return hasUpdate.booleanValue();
        }
        return false;
    }

    @Override
    public void registerUpdateCallback(IUpdateState updateState) {
        IUpdateService updateService = (IUpdateService) this.delegate;
        if (updateState == null) {
            return;
        }
        UpdateStateHost updateStateHost = new UpdateStateHost(updateService, updateState);
        AtomicBoolean active = updateStateHost.active;
        // A second registration of the same state replaces the earlier host, and the earlier host
        // is released.
        UpdateStateHost previousHost = (UpdateStateHost) GameLauncherBridge.cache.put(updateState, updateStateHost);
        if (previousHost != null) {
            previousHost.release();
        }
        try {
            updateService.registerListener(updateStateHost.callback);
            // If the host became inactive while registering, it is released here so no listener is
            // left behind.
            if (!active.get()) {
                updateStateHost.release();
            }
        } catch (Exception e) {
            // The entry is removed only if it still maps to this host, so a newer registration for
            // the same state survives this failure.
            GameLauncherBridge.cache.remove(updateState, updateStateHost);
            // compareAndSet ensures the state is told "false" at most once, even if the host is
            // deactivated elsewhere at the same time.
            if (active.compareAndSet(true, false)) {
                GameLauncherBridge gameLauncherBridge = GameLauncherBridge.INSTANCE;
                try {
                    updateStateHost.state.onUpdateStateChanged(false);
                } catch (Exception e2) {
                    GameLauncherBridge.logFailure(gameLauncherBridge, "update_failed", e2);
                }
            }
            updateStateHost.release();
            GameLauncherBridge.logFailure(GameLauncherBridge.INSTANCE, "register_update", e);
        }
    }

    @Override
    public void unRegisterUpdateCallback(IUpdateState updateState) {
        UpdateStateHost updateStateHost;
        if (updateState == null || (updateStateHost = (UpdateStateHost) GameLauncherBridge.cache.remove(updateState)) == null) {
            return;
        }
        updateStateHost.release();
    }

    public BridgeAdapter(ControllerAdapter controllerAdapter, int role) {
        this.role = role;
        // Role 27 holds the quirk itself, which may be null. Any other role wraps a role-27
        // adapter, which is the shape buildResult expects.
        switch (role) {
            case 27:
                this.delegate = (IncorrectJpegMetadataQuirk) controllerAdapter.findInstance(IncorrectJpegMetadataQuirk.class);
                return;
            default:
                this.delegate = new BridgeAdapter(controllerAdapter, 27);
                return;
        }
    }

    public BridgeAdapter(CameraCaptureSession session, Handler handler) {
        Object sessionAdapter;
        role = 7;
        // From API 28 the session adapter is built without the handler; older levels wrap the
        // handler.
        if (Build.VERSION.SDK_INT >= 28) {
            sessionAdapter = new CameraSessionAdapter(session, null);
        } else {
            sessionAdapter = new LegacySessionAdapter(session, new HandlerHolder(handler));
        }
        this.delegate = sessionAdapter;
    }

    public BridgeAdapter(ModelInitializer[] initializers) {
        this.role = 25;
        this.delegate = initializers;
    }

    public BridgeAdapter(ArrayList list) {
        this.role = 22;
        // The list is copied before being wrapped, so later changes to the argument do not show
        // through, and callers of getList cannot modify it.
        this.delegate = Collections.unmodifiableList(new ArrayList(list));
    }

    @Override
    public void onFailure(Throwable th) {
        int role = this.role;
        if (role == 8) {
            // Cancelling the pending open and checking the state happen under the session lock, so
            // the state cannot change between the check and the release.
            synchronized (((SessionController) this.delegate).lock) {
                ((SessionController) this.delegate).openFuture.cancelPending();
                int state = MiscUtils.ordinalOf(((SessionController) this.delegate).state);
                // The session is released only in states 3, 5 or 6, and never for a cancellation.
                // A cancelled open therefore leaves the session as it is.
                if ((state == 3 || state == 5 || state == 6) && !(th instanceof CancellationException)) {
                    SharedUtils.logWarning("CaptureSession", "Opening session with fail ".concat(CommonUtils.describeOutputState(((SessionController) this.delegate).state)), th);
                    ((SessionController) this.delegate).release();
                }
            }
            return;
        }
        ((EncoderController) this.delegate).notifyError(0, "Unable to acquire InputBuffer.", th);
    }
}
