/*
 * Runs one of three jobs picked by the mode slot: queueing an analytics event for a host, passing
 * a captured bitmap on for encoding and reporting, or running a whole cloud-save request. The
 * cloud-save path checks that the session is still current, gets an account identity from the host
 * app and builds a runtime config. It then filters and checks the caller's parameters, builds one
 * JSON request and hands it to the native library while a 500 ms timer runs beside it. Last, it
 * turns the JSON reply into a success or failure that goes back through
 * LiteCloudSave.reportResult. The cached runtime config is static, so every task in the process
 * shares it.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.util.Log;
import android.view.View;

import com.taptap.lite.game.LiteCloudSave;
import com.taptap.lite.game.LiteCloudSaveJni;
import com.taptap.lite.game.LiteCloudSaveSession;
import com.taptap.lite.host.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of three jobs chosen by `mode`. 0 sends an analytics event, 1 forwards its fields to
 * ScreenshotCapture.encodeAndReport, and any other value runs one cloud-save request. The dedicated constructor uses 2. Each
 * field holds a mode-specific object that run() casts, so a wrong type in a slot fails with
 * ClassCastException.
 */
public final class CloudSaveTask implements Runnable {
    /**
     * Object whose method the chosen mode calls: an AppHost in mode 0, a ScreenshotCapture in mode
     * 1 and a LiteCloudSave in mode 2.
     */
    public final Object target;
    /**
     * Mode 0 reads this as the log entry, mode 1 as the bitmap and mode 2 as the CloudOperation
     * that picks which parameters and checks apply.
     */
    public final Object operation;
    /**
     * Mode 2 filters this raw JSON down to the operation's allowed keys; null counts as no
     * parameters.
     */
    public final Object params;
    /**
     * In mode 2 this is the game session id captured when the task was made, compared against
     * LiteCloudSave.currentSessionId() before and after the native call.
     */
    public final Object sessionId;
    /**
     * Receiver of the outcome in mode 2; modes 0 and 1 cast this slot to other types.
     */
    public final Object callback;
    /**
     * Mode 2 compares this with LiteCloudSave.generation before starting, again under the
     * activeSessions lock, and once more after the native call, so a task made before a generation
     * bump reports sessionExpired.
     */
    public final long generation;
    /**
     * Selects the branch in run(): 0, 1, or any other value for the cloud-save request.
     */
    public final int mode;
    // The runtime config last loaded for an application context (a complete one only), shared by
    // the cloud-save requests.
    static Pair cachedRuntimeConfig;

    /**
     * General constructor: it stores every slot as given, with no type checks, so a slot that does
     * not fit the mode fails only later, when run() casts it.
     */
    public CloudSaveTask(Object target, Object operation, Object params, Object sessionId, Object callback, long generation, int mode) {
        this.mode = mode;
        this.target = target;
        this.operation = operation;
        this.params = params;
        this.sessionId = sessionId;
        this.callback = callback;
        this.generation = generation;
    }

    @Override
    public final void run() {
        // Any exception, checked or not, goes to the outer catch and is rethrown unwrapped through
        // sneakyThrow. Mode 0 swallows its own errors first.
        try {
            switch (this.mode) {
                // Analytics branch: it queues one event for the host, but only while the host is
                // live and the log entry belongs to its current ref count.
                case 0:
                    AppHost appHost = (AppHost) this.target;
                    ReadableTable logEntry = (ReadableTable) this.operation;
                    TypedComponent platformRegistry = (TypedComponent) this.params;
                    String uid = (String) this.sessionId;
                    Integer keyword = (Integer) this.callback;
                    long localGeneration = this.generation;
                    try {
                        synchronized (appHost.stateLock) {
                            // The check runs under stateLock so that released, started and
                            // activeRefCount are read together. A log entry whose refCount no
                            // longer matches belongs to an older activation and is dropped.
                            if (appHost.released || !appHost.started || logEntry.refCount != appHost.activeRefCount) {
                                return;
                            }
                        }
                        String event = (String) logEntry.byteData;
                        // An empty event name ends the task before any JSON is built.
                        if (event.isEmpty()) {
                            return;
                        }
                        AnalyticsClient client = (AnalyticsClient) platformRegistry.payload;
                        String msg = (String) logEntry.longData;
                        String conn = (String) logEntry.intData;
                        JSONObject eventJson = EventPayloadSanitizer.buildNetworkFailureEvent(msg, conn, uid, keyword, localGeneration);
                        if (eventJson != null) {
                            // When a payload was built, only actions that isCustomEvent accepts go
                            // on. A null payload skips this check and still reaches enqueueEvent.
                            if (!EventPayloadSanitizer.isCustomEvent(eventJson.optString("action"))) {
                                return;
                            }
                        }
                        EventOutbox outbox = client.pipeline;
                        // With no pipeline on the client the event is dropped without retry.
                        if (outbox != null) {
                            outbox.enqueueEvent(event, client.prepareEvent(eventJson, false), false, null, null);
                            return;
                        }
                        return;
                    } catch (Throwable th) {
                        return;
                    }
                // Screenshot branch: the five slots are passed straight to encodeAndReport in
                // order, with the generation last.
                case 1:
                    ((com.tapsdk.tapad.group.ads.ScreenshotCapture) this.target).encodeAndReport((Bitmap) this.operation, (com.tapsdk.tapad.group.ads.AdData) this.params, (View) this.sessionId, (Activity) this.callback, this.generation);
                    return;
                // Cloud-save branch: each early exit reports exactly one outcome through
                // reportResult and returns.
                default:
                    LiteCloudSave LiteCloudSave = (LiteCloudSave) this.target;
                    CloudOperation operation = (CloudOperation) this.operation;
                    JSONObject rawParams = (JSONObject) this.params;
                    CallbackDispatcher2 callback = (CallbackDispatcher2) this.callback;
                    long generation = this.generation;
                    String gameSessionId = (String) this.sessionId;
                    // A task left over from an invalidated save object, an older generation or a
                    // different game session reports sessionExpired without doing any work.
                    if (LiteCloudSave.invalidated ||
                            generation != LiteCloudSave.generation.get() ||
                            !Intrinsics.areEqual(gameSessionId, LiteCloudSave.currentSessionId())) {
                        LiteCloudSave.reportResult(operation, callback, CloudSaveProtocol.sessionExpired(operation));
                        return;
                    }
                    Context context = LiteCloudSave.context;
                    if (context == null) {
                        LiteCloudSave.reportResult(operation, callback, LiteCloudSave.initError(null));
                        return;
                    }
                    // A non-null loadError means the native library did not load, so execute
                    // cannot be called; an init error is reported at once.
                    if (LiteCloudSaveJni.loadError != null) {
                        Log.w("NshGame", "cloud_save_native_unavailable");
                        LiteCloudSave.reportResult(operation, callback, LiteCloudSave.initError("云存档组件不可用"));
                        return;
                    }
                    // Account identity is supplied by the host app
                    String miniappId = LiteCloudSave.appId;
                    CloudIdentity identity = null;
                    // An empty appId skips the host call, leaves identity null and ends in the
                    // identity-unavailable error below.
                    if (miniappId.length() != 0) {
                        BaseBundle bundle = HostCalls.callHost(context, "gameCloudIdentity", miniappId, null);
                        // The host must set cloudPresent to true. A missing bundle or a false flag
                        // leaves identity null.
                        if (bundle != null && bundle.getBoolean("cloudPresent", false)) {
                            String user = bundle.getString("cloudUser");
                            String session = bundle.getString("cloudSession");
                            String kid = bundle.getString("cloudKid");
                            String accessKey = bundle.getString("cloudKey");
                            String xua = bundle.getString("cloudXua");
                            // Missing bundle strings become "" so CloudIdentity never receives
                            // null. isValid() alone decides whether the identity is usable.
                            identity = new CloudIdentity(miniappId, user == null ? "" : user, session == null ? "" : session,
                                    kid == null ? "" : kid, accessKey == null ? "" : accessKey, xua == null ? "" : xua);
                            if (!identity.isValid()) {
                                identity = null;
                            }
                        }
                    }
                    if (identity == null) {
                        Log.w("NshGame", "cloud_save_identity_unavailable");
                        LiteCloudSave.reportResult(operation, callback, LiteCloudSave.initError("账号状态不可用"));
                        return;
                    }
                    // The identity must match the one the save object is already tied to. A host
                    // that now reports another account is refused with the same error as a missing
                    // identity.
                    if (!LiteCloudSave.isSameAuth(identity)) {
                        Log.w("NshGame", "cloud_save_page_identity_mismatch");
                        LiteCloudSave.reportResult(operation, callback, LiteCloudSave.initError("账号状态不可用"));
                        return;
                    }
                    String userAgent = "";
                    Object configResult;
                    try {
                        // The config is keyed by the application context, so every Activity
                        // context of one app shares one cached entry. When getApplicationContext
                        // returns null, the given context is used as the key.
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext == null) {
                            applicationContext = context;
                        }
                        // Reuse the runtime config loaded for the same application context
                        Pair cached = cachedRuntimeConfig;
                        // The cache matches by reference. Only complete configs are stored, so an
                        // incomplete load is tried again on the next request instead of being
                        // reused.
                        if (cached != null && (Context) cached.getFirst() == applicationContext) {
                            configResult = (NshConfig) cached.getSecond();
                        } else {
                            NshConfig loaded = (NshConfig) NshConfig.loadFromAssets(applicationContext).secondary;
                            if (loaded.isComplete()) {
                                cachedRuntimeConfig = new Pair(applicationContext, loaded);
                            }
                            configResult = loaded;
                        }
                    } catch (Throwable th) {
                        // A load failure becomes a Result.Failure marker, which is turned into a
                        // null config below and ends in the config-unavailable error.
                        configResult = ResultKt.createFailure(th);
                    }
                    NshConfig runtimeConfig = (NshConfig) (configResult instanceof Result.Failure ? null : configResult);
                    CloudConfig config = null;
                    if (runtimeConfig != null) {
                        Object valuesResult;
                        try {
                            Map values = runtimeConfig.games;
                            // The games map is copied into a JSONObject so that optString can read
                            // serverHost. A failure here also means no config.
                            valuesResult = new JSONObject(values);
                        } catch (Throwable th) {
                            valuesResult = ResultKt.createFailure(th);
                        }
                        JSONObject configValues = (JSONObject) (valuesResult instanceof Result.Failure ? null : valuesResult);
                        if (configValues != null) {
                            String rawHost = configValues.optString("serverHost");
                            String host;
                            String trimmedHost;
                            // The host is trimmed and lower-cased before checking. For example, "
                            // A-1.B " becomes "a-1.b".
                            if (rawHost != null && (trimmedHost = StringUtils.trim(rawHost).toString()) != null) {
                                host = trimmedHost.toLowerCase(Locale.ROOT);
                            } else {
                                host = null;
                            }
                            if (host == null) {
                                host = "";
                            }
                            // Only plain lowercase host names are accepted
                            boolean hostValid = host.length() != 0 && host.length() <= 253 && StringUtils.containsChar(host, '.');
                            if (hostValid) {
                                for (int i = 0; i < host.length(); i++) {
                                    char ch = host.charAt(i);
                                    if ((ch < 'a' || ch > 'z') && (ch < '0' || ch > '9') && ch != '.' && ch != '-') {
                                        hostValid = false;
                                        break;
                                    }
                                }
                            }
                            if (!hostValid) {
                                host = null;
                            }
                            if (host != null) {
                                // The client token is the sign secret (AuthInfoProvider.getSignSecretKey), here with no pending task.
                                String clientToken = ErrorFactory.buildSignSecret(context, (String) identity.xua, null);
                                if (clientToken.length() != 0) {
                                    Object versionResult;
                                    try {
                                        CloudSaveRuntime runtime = LiteCloudSave.runtime;
                                        if (runtime != null) {
                                            // The host version code is optional: if the runtime is
                                            // missing or the call throws, the user agent stays
                                            // empty and is left out of the request.
                                            versionResult = runtime.hostVersionCode();
                                        } else {
                                            versionResult = null;
                                        }
                                    } catch (Throwable th) {
                                        versionResult = ResultKt.createFailure(th);
                                    }
                                    Integer versionCode = (Integer) (versionResult instanceof Result.Failure ? null : versionResult);
                                    String runtimeVersion = "2.19.0";
                                    if (versionCode != null) {
                                        // For example, a version code of 1234 gives a user agent
                                        // of "TapTap-Android/1234".
                                        userAgent = "TapTap-Android/" + versionCode;
                                    }
                                    config = new CloudConfig();
                                    config.host = host;
                                    config.clientToken = clientToken;
                                    config.runtimeVersion = runtimeVersion;
                                    config.userAgent = userAgent;
                                }
                            }
                        }
                    }
                    if (config == null) {
                        Log.w("NshGame", "cloud_save_config_unavailable");
                        LiteCloudSave.reportResult(operation, callback, LiteCloudSave.initError("云存档配置不可用"));
                        return;
                    }
                    Object allowedParams = CloudSaveProtocol.ALLOWED_PARAMS;
                    Object rootsResult;
                    try {
                        CloudSaveRuntime runtime = LiteCloudSave.runtime;
                        if (runtime != null) {
                            // The file roots are optional as well. A null value makes every path
                            // that needs them resolve to nothing, so operations that need a file
                            // path fail validation.
                            rootsResult = runtime.fileRoots();
                        } else {
                            rootsResult = null;
                        }
                    } catch (Throwable th) {
                        rootsResult = ResultKt.createFailure(th);
                    }
                    GameFileRoots fileRoots = (GameFileRoots) (rootsResult instanceof Result.Failure ? null : rootsResult);
                    GameFileRoots bridgeAdapter = fileRoots;
                    // The same code is reported when the archive file or the cover file cannot be
                    // resolved.
                    Integer archiveNotFoundCode = 400101;
                    JSONObject filteredParams = new JSONObject();
                    // Only the keys listed for this operation in ALLOWED_PARAMS are copied, with
                    // their values unchanged. Kotlin's getValue throws NoSuchElementException when
                    // the operation has no entry.
                    for (String key : (Iterable<String>) MapsKt.getValue((Map) CloudSaveProtocol.ALLOWED_PARAMS, operation)) {
                        if (rawParams != null && rawParams.has(key)) {
                            filteredParams.put(key, rawParams.get(key));
                        }
                    }
                    JSONObject files = new JSONObject();
                    ValidationResult validation;
                    validate: {
                        // Ordinals 0 and 1 need an archive file and may take a cover. Ordinals 2
                        // and 3 need no file. Ordinals 4 and 5 write their result to a target
                        // file, and a later ordinal throws NoWhenBranchMatchedException.
                        switch (operation.ordinal()) {
                            case 0:
                            case 1:
                                Object archiveOpt = filteredParams.opt("archiveFilePath");
                                String archivePath = archiveOpt instanceof String ? (String) archiveOpt : null;
                                // A missing, non-string or empty path, or one that resolveGamePath
                                // cannot map inside the game roots, yields null and a not-found
                                // failure.
                                String archiveFile = archivePath == null || archivePath.length() == 0 ? null : CloudSaveProtocol.resolveGamePath(archivePath, bridgeAdapter);
                                if (archiveFile == null) {
                                    validation = new ValidationFailure(archiveNotFoundCode, "archive file not found");
                                    break validate;
                                }
                                files.put("archiveFile", archiveFile);
                                // The cover is optional: an absent key or a JSON null is skipped.
                                // A cover that is present but empty, not a string or not
                                // resolvable fails the same way as a missing archive.
                                if (filteredParams.has("archiveCoverPath") && !filteredParams.isNull("archiveCoverPath")) {
                                    Object coverOpt = filteredParams.opt("archiveCoverPath");
                                    String coverPath = coverOpt instanceof String ? (String) coverOpt : null;
                                    String coverFile = coverPath == null || coverPath.length() == 0 ? null : CloudSaveProtocol.resolveGamePath(coverPath, bridgeAdapter);
                                    if (coverFile == null) {
                                        validation = new ValidationFailure(archiveNotFoundCode, "archive file not found");
                                        break validate;
                                    }
                                    files.put("coverFile", coverFile);
                                }
                                break;
                            case 2:
                            case 3:
                                break;
                            case 4:
                            case 5:
                                Object targetOpt = filteredParams.opt("targetFilePath");
                                String targetPath = targetOpt instanceof String ? (String) targetOpt : null;
                                // An empty target path counts as absent, so the temporary-file
                                // branch below is used instead of a failure.
                                if (targetPath == null || targetPath.length() <= 0) {
                                    targetPath = null;
                                }
                                String targetFile;
                                if (targetPath != null) {
                                    targetFile = CloudSaveProtocol.resolveGamePath(targetPath, bridgeAdapter);
                                    // An explicit target that cannot be resolved fails with 400200
                                    // and does not fall back to a temporary file.
                                    if (targetFile == null) {
                                        validation = new ValidationFailure(400200, "targetFilePath is not a readable game file path");
                                        break validate;
                                    }
                                } else {
                                    // No target given: write a temporary file into the game's user data directory
                                    Object dataDirResult;
                                    if (fileRoots != null) {
                                        try {
                                            dataDirResult = fileRoots.userDataDir();
                                        } catch (Throwable th) {
                                            dataDirResult = ResultKt.createFailure(th);
                                        }
                                    } else {
                                        dataDirResult = null;
                                    }
                                    String dataRoot = (String) (dataDirResult instanceof Result.Failure ? null : dataDirResult);
                                    if (dataRoot == null) {
                                        dataRoot = "";
                                    }
                                    Object dataUriResult;
                                    if (fileRoots != null) {
                                        try {
                                            dataUriResult = fileRoots.userDataUri();
                                        } catch (Throwable th) {
                                            dataUriResult = ResultKt.createFailure(th);
                                        }
                                    } else {
                                        dataUriResult = null;
                                    }
                                    String dataUri = (String) (dataUriResult instanceof Result.Failure ? null : dataUriResult);
                                    if (dataUri == null) {
                                        dataUri = "";
                                    }
                                    if (dataRoot.length() == 0 || !StringsKt.startsWith(dataUri, "tapfile://", false) || StringsKt.endsWith(dataUri, "/", false)) {
                                        validation = new ValidationFailure(null, operation.displayName.concat(": 游戏文件目录不可用"));
                                        break validate;
                                    }
                                    Object tempName = LiteCloudSave.tempName();
                                    String extension = operation == CloudOperation.GET_ARCHIVE_COVER ? ".cover" : ".save";
                                    String fileName = tempName + extension;
                                    targetFile = new File(dataRoot, fileName).getPath();
                                    targetPath = dataUri + "/" + fileName;
                                    filteredParams.put("targetFilePath", targetPath);
                                }
                                files.put("targetFile", targetFile);
                                files.put("resultPath", targetPath);
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        // The allowed roots are the game root, the user data directory and the
                        // cache root, in that order. Entries that fail or are null are dropped, so
                        // the array can hold anywhere from zero to three paths.
                        String[] strArr = new String[3];
                        Object gameRootResult;
                        if (fileRoots != null) {
                            try {
                                gameRootResult = fileRoots.gameRoot();
                            } catch (Throwable th) {
                                gameRootResult = ResultKt.createFailure(th);
                            }
                        } else {
                            gameRootResult = null;
                        }
                        strArr[0] = (String) (gameRootResult instanceof Result.Failure ? null : gameRootResult);
                        Object userDataResult;
                        if (fileRoots != null) {
                            try {
                                userDataResult = fileRoots.userDataDir();
                            } catch (Throwable th) {
                                userDataResult = ResultKt.createFailure(th);
                            }
                        } else {
                            userDataResult = null;
                        }
                        strArr[1] = (String) (userDataResult instanceof Result.Failure ? null : userDataResult);
                        Object cacheRootResult;
                        if (fileRoots != null) {
                            try {
                                cacheRootResult = fileRoots.cacheRoot();
                            } catch (Throwable th) {
                                cacheRootResult = ResultKt.createFailure(th);
                            }
                        } else {
                            cacheRootResult = null;
                        }
                        strArr[2] = (String) (cacheRootResult instanceof Result.Failure ? null : cacheRootResult);
                        List allowedRoots = ArraysKt.filterNotNull(strArr);
                        files.put("allowedRoots", new JSONArray(allowedRoots));
                        // The request body has the shape {operation, params, config:{host,
                        // clientToken, accessTokenKid, accessTokenKey, commonParams:{X-UA,
                        // miniappId, runtimeVersion}, userAgent?}, files}.
                        JSONObject request = new JSONObject();
                        request.put("operation", operation.apiName);
                        request.put("params", filteredParams);
                        JSONObject requestConfig = new JSONObject();
                        requestConfig.put("host", config.host);
                        requestConfig.put("clientToken", config.clientToken);
                        requestConfig.put("accessTokenKid", (String) identity.authKeyId);
                        requestConfig.put("accessTokenKey", (String) identity.accessTokenKey);
                        JSONObject commonParams = new JSONObject();
                        commonParams.put("X-UA", (String) identity.xua);
                        commonParams.put("miniappId", (String) identity.miniappId);
                        commonParams.put("runtimeVersion", config.runtimeVersion);
                        requestConfig.put("commonParams", commonParams);
                        String configuredUserAgent = config.userAgent;
                        // userAgent is sent only when a host version code was found.
                        if (configuredUserAgent.length() > 0) {
                            requestConfig.put("userAgent", configuredUserAgent);
                        }
                        request.put("config", requestConfig);
                        request.put("files", files);
                        validation = new ValidationSuccess(request.toString());
                    }
                    // Validation failures go back with their own code and message and never reach
                    // the native layer.
                    if (validation instanceof ValidationFailure) {
                        ValidationFailure validationFailure = (ValidationFailure) validation;
                        LiteCloudSave.reportResult(operation, callback, new CloudFailure(validationFailure.code, validationFailure.message));
                        return;
                    }
                    if (!(validation instanceof ValidationSuccess)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    String requestBody = ((ValidationSuccess) validation).body;
                    // sessionState holds the generation, game session id and identity that this
                    // request started with. The 500 ms task and the final matchesKey check below
                    // both use it.
                    FrameReader3 sessionState = new FrameReader3(0);
                    sessionState.remaining = generation;
                    sessionState.input = gameSessionId;
                    sessionState.state = identity;
                    // The session object passed to execute is made before registration, so that a
                    // cancel from another thread can find it in activeSessions.
                    LiteCloudSaveSession task = new LiteCloudSaveSession(new CloudSessionCallback(LiteCloudSave, identity, sessionState, context, 0), new SwitchLambda(5));
                    boolean registered = true;
                    // invalidated and the generation are rechecked inside the activeSessions lock
                    // before adding. If the task loses, it is cancelled and reports sessionExpired
                    // without running.
                    synchronized (LiteCloudSave.activeSessions) {
                        if (!LiteCloudSave.invalidated && generation == LiteCloudSave.generation.get()) {
                            LiteCloudSave.activeSessions.add(task);
                        } else {
                            registered = false;
                        }
                    }
                    // A task that loses the race is cancelled before execute and reports
                    // sessionExpired, the same as the checks at the start.
                    if (!registered) {
                        task.cancel();
                        LiteCloudSave.reportResult(operation, callback, CloudSaveProtocol.sessionExpired(operation));
                        return;
                    }
                    Object scheduled;
                    try {
                        // While execute runs, LoadErrorTask runs every 500 ms, first 500 ms after
                        // scheduling. If scheduling fails, future is null and the request runs
                        // without the timer.
                        scheduled = LiteCloudSave.scheduler.scheduleWithFixedDelay(new LoadErrorTask(LiteCloudSave, sessionState, context, task, 7), 500L, 500L, TimeUnit.MILLISECONDS);
                    } catch (Throwable th) {
                        scheduled = ResultKt.createFailure(th);
                    }
                    Future future = (ScheduledFuture) (scheduled instanceof Result.Failure ? null : scheduled);
                    byte[] response;
                    try {
                        LiteCloudSaveJni liteCloudSaveJni = LiteCloudSaveJni.INSTANCE;
                        byte[] bytes = requestBody.getBytes(StandardCharsets.UTF_8);
                        // The request goes to the native layer as UTF-8 bytes; the returned bytes,
                        // or null, are the response.
                        response = liteCloudSaveJni.execute(task, bytes);
                    } catch (Throwable th) {
                        Log.w("NshGame", "cloud_save_execute_failed");
                        response = null;
                    } finally {
                        // The finally block runs on success and on a throw alike. It stops the
                        // timer without interrupting a run in progress, removes the session from
                        // activeSessions and cancels it, so nothing outlives the call.
                        if (future != null) {
                            future.cancel(false);
                        }
                        LiteCloudSave.activeSessions.remove(task);
                        task.cancel();
                    }
                    // Discard the result if the account or session changed while the call was running
                    if (!LiteCloudSave.isSameAuth(identity) ||
                            !sessionState.matchesKey(LiteCloudSave.generation.get(),
                                    LiteCloudSave.currentSessionId(),
                                    ShapeParser.identityKey(context, identity))) {
                        LiteCloudSave.reportResult(operation, callback, CloudSaveProtocol.sessionExpired(operation));
                        return;
                    }
                    String responseText = response == null ? null : new String(response, StandardCharsets.UTF_8);
                    // A null or empty response, including one caused by execute throwing, is
                    // reported as the native-component init error, not as a parse error.
                    if (responseText == null || responseText.length() == 0) {
                        LiteCloudSave.reportResult(operation, callback, LiteCloudSave.initError("云存档组件不可用"));
                        return;
                    }
                    Object protocolParams = CloudSaveProtocol.ALLOWED_PARAMS;
                    String message = "";
                    String label = operation.displayName;
                    CloudOutcome outcome;
                    parse: {
                        // A whitespace-only reply, a reply that is not JSON, or an ok reply with
                        // no data object each become a parse_error failure labelled with the
                        // operation's display name.
                        if (StringUtils.isBlank(responseText)) {
                            outcome = new CloudFailure(null, label.concat(": 数据解析异常"), "parse_error");
                            break parse;
                        }
                        Object parsed;
                        try {
                            parsed = new JSONObject(responseText);
                        } catch (Throwable th) {
                            parsed = ResultKt.createFailure(th);
                        }
                        JSONObject responseJson = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
                        if (responseJson == null) {
                            outcome = new CloudFailure(null, label.concat(": 数据解析异常"), "parse_error");
                            break parse;
                        }
                        if (responseJson.optBoolean("ok", false)) {
                            JSONObject data = responseJson.optJSONObject("data");
                            if (data == null) {
                                outcome = new CloudFailure(null, label.concat(": 数据解析异常"), "parse_error");
                                break parse;
                            }
                            // The two read operations must also return a non-empty filePath. Any
                            // other data object counts as success as it stands.
                            if (operation == CloudOperation.GET_ARCHIVE_DATA || operation == CloudOperation.GET_ARCHIVE_COVER) {
                                String filePath = data.optString("filePath");
                                if (filePath.length() == 0) {
                                    outcome = new CloudFailure(null, label.concat(": 数据解析异常"), "parse_error");
                                    break parse;
                                }
                            }
                            outcome = new CloudSuccess(data);
                            break parse;
                        }
                        JSONObject error = responseJson.optJSONObject("error");
                        String kind = error != null ? error.optString("kind") : null;
                        if (kind == null) {
                            kind = "";
                        }
                        // Error kinds that KNOWN_ERROR_KINDS does not list are reported as
                        // "unknown_error", while the raw kind still picks the branch below.
                        String reportedKind = CloudSaveProtocol.KNOWN_ERROR_KINDS.contains(kind) ? kind : "unknown_error";
                        String errorMessage = error != null ? error.optString("message") : null;
                        if (errorMessage != null) {
                            message = errorMessage;
                        }
                        // A cancelled request uses the API name plus ":fail:cancelled" as its
                        // message, not the display name and server message.
                        if (kind.equals("cancelled")) {
                            outcome = new CloudFailure(null, operation.apiName.concat(":fail:cancelled"), "cancelled");
                        } else {
                            int code;
                            // A server code is kept only for business_code_error when it is above
                            // zero. For example, code 400101 is passed on, while a missing code, 0
                            // or a negative one gives a failure with no code.
                            if (kind.equals("business_code_error") && error != null && error.has("code") && (code = error.optInt("code", -1)) > 0) {
                                outcome = new CloudFailure(Integer.valueOf(code), MiscUtils.concatTriple(label, ": ", CloudSaveProtocol.sanitizeMessage(message)), reportedKind);
                            } else {
                                outcome = new CloudFailure(null, MiscUtils.concatTriple(label, ": ", CloudSaveProtocol.sanitizeMessage(message)), reportedKind);
                            }
                        }
                    }
                    LiteCloudSave.reportResult(operation, callback, outcome);
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Constructor for the cloud-save request: the mode is fixed at 2, and each slot gets the type
     * that run() casts it to.
     */
    public CloudSaveTask(LiteCloudSave target, CloudOperation operation, JSONObject params, CallbackDispatcher2 callback, long generation, String gameSessionId) {
        this.mode = 2;
        this.target = target;
        this.operation = operation;
        this.params = params;
        this.callback = callback;
        this.generation = generation;
        this.sessionId = gameSessionId;
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
