/*
 * An Android service that manages locally installed game projects under the app's files directory.
 * It reports each project's size, name and icon, deletes a project with per-file progress, and
 * hands preload requests to native code, posting progress and completion to per-game callbacks on
 * the main thread. initialize must run in a process first: it loads the native libraries once,
 * sets up the SDL JNI bridges once and passes the resource directory to the engine. The static
 * helpers take the service instance and share its logTag, its two RemoteCallbackList fields for
 * broadcasting to clients in any process, and readGameInfo for size lookup. Project directories
 * are resolved under one base directory and checked to lie inside it before they are read or
 * deleted.
 */
package sdk.dradabex.embed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.taptap.lite.game.PackedGameNatives;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.libsdl.urhox.SDLActivity;
import org.libsdl.urhox.SDLAudioManager;
import org.libsdl.urhox.SDLControllerManager;

import unnamed.MiscUtils;
import unnamed.NativeLibActivity;
import org.libsdl.urhox.SDL;
import unnamed.GameSizeCallback;
import unnamed.PreloadCallback;
import unnamed.UninstallCallback;
import unnamed.UninstallServiceStub;
import unnamed.PreloadProgressRunnable;
import unnamed.UninstallCallbackTask;

import xd.dradabex.game.SCEGameLauncher;

/**
 * Abstract, so only a concrete subclass can be instantiated as the running service.
 */
public abstract class SCEUninstallService extends Service {
    /**
     * This is an instance field, yet the static helpers read it through the service argument, so
     * every log line uses this one tag.
     */
    public final String logTag = "SCEUninstallService";

    /**
     * Keyed by game id: an entry stays while progress is reported and is removed by the completion
     * report, so each registration gets at most one completion.
     */
    public final ConcurrentHashMap<String, PreloadCallback> preloadCallbacks = new ConcurrentHashMap<>();
    /**
     * Both the completion's remove and the progress's get run under this lock, on top of the map's
     * own thread safety.
     */
    public final Object preloadLock = new Object();
    /**
     * Callback tasks are posted to the main looper, so they run on the main thread rather than the
     * caller's thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 卸载进度回调列表（多进程安全） */
    public final RemoteCallbackList<UninstallCallback> uninstallCallbacks = new RemoteCallbackList<>();
    /** 包大小查询回调列表（多进程安全） */
    public final RemoteCallbackList<GameSizeCallback> sizeCallbacks = new RemoteCallbackList<>();

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent and
     * flags are not used.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Each bind call creates a new UninstallServiceStub holding this service.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return new UninstallServiceStub(this);
    }

    /**
     * Takes the callback out of the map under preloadLock in one step, then posts the result to
     * the main thread; a second completion, or one for an unknown id, finds nothing and is
     * dropped.
     */
    public void onPreloadComplete(String gameId, boolean success, String error) {
        PreloadCallback callback;

        synchronized (preloadLock) {
            callback = preloadCallbacks.remove(gameId);
        }

        if (callback == null) {
            return;
        }

        mainHandler.post(new UninstallCallbackTask(this, callback, gameId, success, error));
    }

    /**
     * Uses get rather than remove, so later progress reports and the final completion still find
     * the callback; progress for an unknown or already completed id is dropped.
     */
    public void onPreloadProgress(String gameId, float progress, String detail) {
        PreloadCallback callback;

        synchronized (preloadLock) {
            callback = preloadCallbacks.get(gameId);
        }

        if (callback == null) {
            return;
        }

        mainHandler.post(new PreloadProgressRunnable(this, callback, gameId, progress, detail));
    }

    /**
     * Initialize bridge between Java-side and native side.
     */
    public static void initialize(Context context) {
        // The class-level lock stops concurrent calls from loading libraries or running JNI setup
        // twice; this method checks and sets librariesLoaded only while holding it.
        synchronized (SCEUninstallService.class) {
            if (!librariesLoaded) {
                // Load all runtime native libraries
                ArrayList<String> libraries = new ArrayList<String>(NativeLibActivity.listNativeLibraries(context));
                // Keep only Urho3D and libraries ending in "_shared"
                String pattern = "^(?:Urho3D|.+_shared)$";
                // The match covers the whole name: 'Foo_shared' and 'Urho3D' are kept, while 'Foo'
                // and 'Urho3D_shared2' are removed. One Matcher is reused through reset instead of
                // being compiled for each entry.
                Matcher matcher = Pattern.compile(pattern).matcher("");
                // Removing through the Iterator filters the list in place without a
                // ConcurrentModificationException.
                Iterator<String> it = libraries.iterator();
                while (it.hasNext()) {
                    matcher.reset(it.next());
                    if (!matcher.matches())
                        it.remove();
                }
                // Also load the runtime library
                for (String libraryName : "DradaBexRuntime".split(":"))
                    libraries.add(libraryName);
                // The filtered libraries load in list order, with the runtime library last because
                // it was appended after filtering; a failed load is logged and the loop continues.
                for (String libraryName : libraries) {
                    try { PackedGameNatives.loadLibrary(libraryName); }
                    catch (UnsatisfiedLinkError e) { Log.e("SCEUninstallService", "loadLibrary failed: " + libraryName + " : " + e.getMessage()); }
                }
                // The flag is set even when some loads failed, so those libraries are not retried
                // on later calls.
                librariesLoaded = true;  // Avoid loading them again when invoking from another context
            }

            // A null SDL.mContext means this setup has not run in the process. It is assigned only
            // after the three nativeSetupJNI calls, so if one of them throws it stays null and the
            // setup is tried again on the next call.
            if (SDL.mContext == null) {
                SDLActivity.nativeSetupJNI();
                SDLAudioManager.nativeSetupJNI();
                SDLControllerManager.nativeSetupJNI();

                SDL.mContext = context.getApplicationContext();  // Store application context for later use
                SDLControllerManager.initialize();  // Set up the controller manager
            }

            // This runs on every call, not only the first, so the engine always receives the
            // resource directory, which is created if missing.
            File sceResDir = new File(context.getApplicationContext().getFilesDir(), RES_PATH);
            if (!sceResDir.exists()) sceResDir.mkdirs();
            nativeSetFilesDir(sceResDir.getAbsolutePath());  // Pass the resource directory to the engine
        }
    }

    // ==================== Game Size Query API ====================

    /**
     * 根据游戏 ID 列表收集大小信息（以及名称、图标），返回以游戏 ID 为键的结果。
     */
    public static HashMap<String, HashMap<String, Object>> collectGameSizes(SCEUninstallService self, List<String> gameIds) {
        // Ids are used exactly as given and become the result keys. An id whose project is
        // missing, lies outside the base directory or has no positive size is left out.
        HashMap<String, HashMap<String, Object>> results = new HashMap<>();
        StringBuilder baseDirBuilder = new StringBuilder();
        File resDir = new File(self.getApplicationContext().getApplicationContext().getFilesDir(), RES_PATH);
        if (!resDir.exists()) resDir.mkdirs();
        // Each project is one directory directly under this fixed subpath of the resource
        // directory.
        String baseDirPath = baseDirBuilder.append(resDir.getAbsolutePath()).append("/update/tapcode-sce.spark.xd.com/src").toString();
        File baseDir = new File(baseDirPath);
        // A missing base directory gives an empty map, the same as a list of unknown ids; only the
        // log tells the two apart.
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            Log.w(self.logTag, "Base directory not found: " + baseDirPath);
            return results;
        }

        for (String gameId : gameIds) {
            HashMap<String, Object> gameInfo = self.readGameInfo(baseDirPath, gameId);
            if (gameInfo == null) continue;
            if (!gameInfo.containsKey("size")) continue;
            results.put(gameId, gameInfo);
        }
        return results;
    }

    /** 向所有客户端广播批量包大小结果（多进程安全） */
    public static void broadcastGameSizes(SCEUninstallService self, HashMap<String, HashMap<String, Object>> results) {
        // Locking the list serializes broadcasts, because RemoteCallbackList throws
        // IllegalStateException if beginBroadcast is called again before finishBroadcast; the
        // catch below logs that case.
        synchronized (self.sizeCallbacks) {
            try {
                int n = self.sizeCallbacks.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    // A RemoteException from one client, such as a dead process, is logged and the
                    // remaining clients still get the result.
                    try {
                        self.sizeCallbacks.getBroadcastItem(i).onResult(results);
                    } catch (RemoteException e) {
                        Log.e(self.logTag, "Error calling onGameSizeResult: " + e.getMessage());
                    }
                }
                self.sizeCallbacks.finishBroadcast();
            } catch (IllegalStateException e) {
                Log.e(self.logTag, "onGameSizeResult broadcast error: " + e.getMessage());
            }
        }
    }

    /**
     * 从 launch params 中解析 game_url，收集对应游戏的大小信息（以及名称、图标），返回以游戏 ID 为键的结果。
     */
    public static HashMap<String, HashMap<String, Object>> collectSizesFromLaunchParams(final SCEUninstallService self, final List<String> launchParamsList) {
        // Each entry goes from JSON string to game_url to id to project info. An entry that fails
        // a step is logged or skipped without stopping the others. Results are keyed by the
        // derived id, so two entries naming the same game give one result.
        final String logTag = self.logTag;
        HashMap<String, HashMap<String, Object>> results = new HashMap<>();
        StringBuilder baseDirBuilder = new StringBuilder();
        File resDir = new File(self.getApplicationContext().getApplicationContext().getFilesDir(), RES_PATH);
        if (!resDir.exists()) resDir.mkdirs();
        String baseDirPath = baseDirBuilder.append(resDir.getAbsolutePath()).append("/update/tapcode-sce.spark.xd.com/src").toString();
        File baseDir = new File(baseDirPath);
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            Log.w(logTag, "Base directory not found: " + baseDirPath);
            return results;
        }

        for (String launchParams : launchParamsList) {
            String gameUrl = self.parseGameUrl(launchParams);
            if (gameUrl == null || gameUrl.isEmpty()) {
                Log.w(logTag, "No game_url found in launch params: " + launchParams);
                continue;
            }
            // A URL is reduced through SCEGameLauncher.lastPathSegment; a bare id is only trimmed.
            String gameId = extractGameId(gameUrl);
            if (gameId == null || gameId.isEmpty()) {
                Log.w(logTag, "Failed to extract game ID from game_url: " + gameUrl);
                continue;
            }
            HashMap<String, Object> gameInfo = self.readGameInfo(baseDirPath, gameId);
            if (gameInfo == null || !gameInfo.containsKey("size")) continue;
            results.put(gameId, gameInfo);
        }
        return results;
    }

    /**
     * 查询全部已安装游戏的大小和信息（名称、图标）。
     * 扫描 base_dir 下的所有子目录作为游戏项目，跳过保留目录（engine-res, official-res）。
     */
    public static HashMap<String, HashMap<String, Object>> collectInstalledGameSizes(SCEUninstallService self) {
        HashMap<String, HashMap<String, Object>> results = new HashMap<>();
        StringBuilder baseDirBuilder = new StringBuilder();
        File resDir = new File(self.getApplicationContext().getApplicationContext().getFilesDir(), RES_PATH);
        if (!resDir.exists()) resDir.mkdirs();
        String baseDirPath = baseDirBuilder.append(resDir.getAbsolutePath()).append("/update/tapcode-sce.spark.xd.com/src").toString();
        File baseDir = new File(baseDirPath);

        if (!baseDir.exists() || !baseDir.isDirectory()) {
            Log.w(self.logTag, "Base directory not found: " + baseDirPath);
            return results;
        }

        // listFiles returns null when the directory cannot be read, which gives an empty result.
        File[] gameDirs = baseDir.listFiles();
        if (gameDirs == null) return results;
        for (File gameDir : gameDirs) {
            if (!gameDir.isDirectory()) continue;
            String name = gameDir.getName();
            // Skip reserved directories (official resources, not game projects)
            if (isReservedName(name)) continue;
            // The directory name serves as the id, so readGameInfo rebuilds the same path for this
            // child.
            HashMap<String, Object> gameInfo = self.readGameInfo(baseDirPath, name);
            if (gameInfo == null || !gameInfo.containsKey("size")) continue;
            results.put(name, gameInfo);
        }
        return results;
    }

    /**
     * 预加载游戏资源。
     */
    public static String preloadGame(SCEUninstallService self, String gameId) {
        // The returned string comes straight from the native preload call.
        return self.nativePreloadGame(gameId);
    }

    /**
     * 取消预加载中的游戏资源。
     */
    public static void cancelPreload(SCEUninstallService self, String gameId) {
        // These wrappers let callers that hold only the service cancel one preload or all preloads
        // in native code.
        self.nativeCancelPreload(gameId);
    }

    /**
     * 取消所有预加载。
     */
    public static void cancelAllPreloads(SCEUninstallService self) {
        self.nativeCancelAllPreloads();
    }

    // ==================== End Game Size Query API ====================

    public static void uninstallGame(SCEUninstallService service, String gameId) {
        // Each return path ends with one broadcastUninstallResult to all registered clients. When
        // files are deleted, onProgress broadcasts come first.
        final String logTag = service.logTag;
        Log.v(logTag, "uninstall: " + gameId);
        
        // Accepts a bare id or a game URL. A null or empty result fails here and is reported under
        // the raw input, because no project id exists yet.
        String projectId = extractGameId(gameId);
        if (projectId == null || projectId.isEmpty()) {
            Log.e(logTag, "Invalid game ID or URL: " + gameId);
            service.broadcastUninstallResult(gameId, "Invalid game ID or URL", false);
            return;
        }
        
        // Parse game directory
        File cacheDir = new File(service.getApplicationContext().getApplicationContext().getFilesDir(), RES_PATH);
        if (!cacheDir.exists()) cacheDir.mkdirs();
        String baseDir = cacheDir.getAbsolutePath() + "/update/tapcode-sce.spark.xd.com/src";
        String gamePath = MiscUtils.concatTriple(baseDir, "/", projectId);
        File gameDir = new File(gamePath);
        Log.v(logTag, "gameDir: " + gamePath);
        
        // The canonical-path check rejects ids such as '..' or 'a/../../b' that would resolve
        // outside the base directory, before anything is deleted.
        if (!isInsideBaseDir(baseDir, gameDir)) {
            Log.e(logTag, "Invalid game ID or URL: " + gameId);
            service.broadcastUninstallResult(gameId, "Invalid game ID or URL", false);
            return;
        }
        
        // A missing directory counts as success, so repeating an uninstall reports success again.
        if (!gameDir.exists()) {
            Log.w(logTag, "Game directory not found: " + gamePath);
            service.broadcastUninstallResult(projectId, "Game not found, already uninstalled", true);
            return;
        }
        
        if (!gameDir.isDirectory()) {
            Log.e(logTag, "Game path is not a directory: " + gamePath);
            service.broadcastUninstallResult(projectId, "Invalid game directory", false);
            return;
        }
        
        // Delete entire project directory directly
        int totalFiles = countFiles(gameDir);
        // countFiles counts regular files only, so a project holding just empty directories takes
        // this branch and reports success without progress events.
        if (totalFiles == 0) {
            // No files, delete the (possibly nested) empty directories
            deleteRecursively(gameDir);
            service.broadcastUninstallResult(projectId, "Uninstalled successfully", true);
            return;
        }
        
        // deleteFilesWithProgress increments this shared counter once for each file it removes;
        // comparing it with totalFiles afterwards decides between full and partial success.
        AtomicInteger completedFiles = new AtomicInteger(0);
        
        try {
            // Recursively delete all files with progress callback
            service.deleteFilesWithProgress(gameDir, projectId, totalFiles, completedFiles);
            
            // Check if there are any valid game projects left (excluding reserved directories)
            if (!isReservedName(projectId)) {
                // Cleanup is considered only after a regular project is removed; uninstalling a
                // reserved directory itself never removes the other reserved directory.
                File baseDirFile = new File(baseDir);
                if (baseDirFile.exists() && baseDirFile.isDirectory()) {
                    boolean hasGameProjects = false;
                    File[] remainingProjects = baseDirFile.listFiles();
                    if (remainingProjects != null) {
                        // A project whose directory survived a partial delete still counts as
                        // remaining, so the shared resources are kept.
                        for (File item : remainingProjects) {
                            if (item.isDirectory() && !isReservedName(item.getName())) {
                                hasGameProjects = true;
                                break;
                            }
                        }
                    }
                    // If no game projects remain, clean up official resources (engine-res, official-res)
                    if (!hasGameProjects) {
                        Log.i(logTag, "No game projects left, cleaning up official resources");
                        service.cleanResources(baseDir);
                    }
                }
            }
            
            // For example, 10 files counted and 7 deleted reports 'Partially deleted: 7/10 files'
            // with success false.
            int deleted = completedFiles.get();
            if (deleted == totalFiles) {
                service.broadcastUninstallResult(projectId, "Uninstalled successfully", true);
            } else {
                service.broadcastUninstallResult(projectId, "Partially deleted: " + deleted + "/" + totalFiles + " files", false);
            }
        } catch (Exception e) {
            // Any exception thrown while deleting or scanning ends as a failed result that carries
            // the exception message.
            Log.e(logTag, "Error deleting directory: " + e.getMessage());
            service.broadcastUninstallResult(projectId, "Delete failed: " + e.getMessage(), false);
        }
    }
    
    /**
     * 读取游戏信息（大小、名称、图标）。
     * 大小优先从 client_version.json 读取，如果读取失败则手动计算
     */
    public final HashMap<String, Object> readGameInfo(String baseDirPath, String gameId) {
        // 获取项目目录
        StringBuilder gamePathBuilder = new StringBuilder();
        // Returns null, not an empty map, when the project is outside the base directory, missing,
        // or has no positive size. A non-null result always holds 'size' as a boxed Long.
        String gamePath = gamePathBuilder.append(baseDirPath).append("/").append(gameId).toString();
        File gameDir = new File(gamePath);
        
        // This is checked before any file access, so an id such as '../x' cannot read outside the
        // base directory.
        if (!isInsideBaseDir(baseDirPath, gameDir)) return null;
        if (!gameDir.exists() || !gameDir.isDirectory()) return null;
        
        HashMap<String, Object> info = new HashMap<>();
        // 优先从 client_version.json 读取 project_size
        long size = 0;
        StringBuilder versionPathBuilder = new StringBuilder();
        String versionPath = versionPathBuilder.append(gamePath).append("/client_version.json").toString();
        File versionFile = new File(versionPath);
        if (versionFile.exists() && versionFile.isFile()) {
            try {
                // readProjectSize catches its own errors and returns 0, so a missing or unreadable
                // project_size falls through to the directory scan below.
                size = readProjectSize(versionPath);
                if (size <= 0) size = 0;
            } catch (Exception e) {
                Log.w(logTag, "Failed to read size from client_version.json for " + gameId + ": " + e.getMessage());
            }
        }
        
        // 如果从 client_version.json 读取失败，手动计算目录大小
        if (size == 0) {
            // The fallback walks the whole project tree, so its cost grows with the file count; an
            // empty tree gives 0 and the project is left out.
            size = calculateSize(gameDir);
        }
        
        // Return null when no size could be determined
        if (size <= 0) {
            return null;
        }
        
        info.put("size", size);
        
        // Name and icon are optional: when project.json is missing or unreadable, the map still
        // comes back with only the size.
        String projectPath = gamePath + "/project.json";
        File projectFile = new File(projectPath);
        if (!projectFile.exists() || !projectFile.isFile()) return info;
        try {
            Map<String, Object> projectJson = readProjectJson(projectPath);
            if (projectJson != null && projectJson.containsKey("taptap_publish")) {
                // If the publish value is not a JSON object, the cast throws ClassCastException;
                // the catch below logs it and the size-only map is still returned.
                @SuppressWarnings("unchecked")
                Map<String, Object> publish = (Map<String, Object>) projectJson.get("taptap_publish");
                if (publish != null) {
                    if (publish.containsKey("title")) {
                        // Values are stored as Gson parsed them, with no conversion to String.
                        info.put("name", publish.get("title"));
                    }
                    if (publish.containsKey("icon")) {
                        info.put("icon", publish.get("icon"));
                    }
                }
            }
        } catch (Exception e) {
            Log.w(logTag, "Failed to read project.json for " + gameId + ": " + e.getMessage());
        }
        
        return info;
    }
    
    /** 向所有客户端广播卸载结果（多进程安全） */
    public final void broadcastUninstallResult(String gameId, String message, boolean success) {
        // This shares the uninstallCallbacks lock with the progress broadcasts in
        // deleteFilesWithProgress, so within this class a result broadcast never overlaps a
        // progress broadcast.
        synchronized (uninstallCallbacks) {
            try {
                int n = uninstallCallbacks.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        uninstallCallbacks.getBroadcastItem(i).onUninstallResult(gameId, message, success);
                    } catch (RemoteException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
                uninstallCallbacks.finishBroadcast();
            } catch (IllegalStateException e) {
                Log.e(logTag, "onResult broadcast error: " + e.getMessage());
            }
        }
    }


    public static String extractGameId(String gameId) {
        if (gameId == null || gameId.isEmpty()) return gameId;
        gameId = gameId.trim();
        // 传入的可能是完整 URL 或直接的 gameId
        if (gameId.startsWith("http://") || gameId.startsWith("https://")) {
            String extracted = SCEGameLauncher.lastPathSegment(gameId);
            if (extracted != null) {
                return extracted;
            }
        }
        return gameId;
    }
    
    /**
     * 解析 launch_params JSON 字符串，提取 game_url 字段
     *
     * @param launchParams JSON 字符串
     * @return game_url 值，如果解析失败或字段不存在则返回 null
     */
    @SuppressWarnings("unchecked")
    public final String parseGameUrl(String launchParams) {
        // A missing key, a JSON null, or a non-string game_url such as a number all give null;
        // malformed JSON is logged and also gives null.
        if (launchParams == null || launchParams.isEmpty()) return null;
        try {
            Gson gson = new Gson();
            // The TypeToken subclass supplies the Map<String, Object> target type that erasure
            // would otherwise lose.
            java.lang.reflect.Type mapType = new LaunchParamsType().getType();
            Map<String, Object> paramsMap = (Map<String, Object>) gson.fromJson(launchParams, mapType);
            if (paramsMap == null || !paramsMap.containsKey("game_url")) return null;
            Object gameUrlObj = paramsMap.get("game_url");
            if (gameUrlObj instanceof String) return (String) gameUrlObj;
        } catch (Exception e) {
            Log.w(logTag, "Failed to parse launch params JSON: " + e.getMessage());
        }
        return null;
    }

    /**
     * Every failure, from a missing file to a missing key or a bad string, returns 0, which
     * readGameInfo treats as unknown and replaces with a directory scan. Negative values are
     * returned as they are and clamped there.
     */
    public final long readProjectSize(String projectJsonPath) {
        // 读取 client_version.json 中的 project_size 字段
        // 如果失败则返回 0
        try {
            // 使用 Gson 解析 JSON
            Gson gson = new Gson();
            java.lang.reflect.Type mapType = new ClientVersionType().getType();
            // try-with-resources closes the reader even when parsing throws.
            try (java.io.Reader reader = new java.io.FileReader(projectJsonPath)) {
                Map<String, Object> map = gson.fromJson(reader, mapType);
                if (map == null || !map.containsKey("project_size")) return 0;
                Object sizeObj = map.get("project_size");
                long size = 0;
                // Gson reads JSON numbers in an Object-valued map as Double, so 1048576 arrives as
                // 1048576.0, and longValue drops any fraction (10.9 gives 10).
                if (sizeObj instanceof Number) {
                    size = ((Number) sizeObj).longValue();
                } else if (sizeObj instanceof String) {
                    try {
                        size = Long.parseLong((String) sizeObj);
                    } catch (NumberFormatException e) {
                        Log.w(logTag, "Invalid project_size format: " + sizeObj);
                        return 0;
                    }
                }
                return size;
            }
        } catch (Exception e) {
            Log.w(logTag, "Error reading client_version.json: " + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Returns null on any read or parse failure, and Gson also returns null for an empty file, so
     * callers must check for null.
     */
    public final Map<String, Object> readProjectJson(String projectJsonPath) {
        // 读取 project.json 文件
        // 返回解析后的 Map，如果失败则返回 null
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type mapType = new ProjectJsonType().getType();
            
            try (java.io.Reader reader = new java.io.FileReader(projectJsonPath)) {
                return gson.fromJson(reader, mapType);
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to read project.json: " + projectJsonPath + ", error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Removes the two reserved directories that all projects share; within this class,
     * uninstallGame calls it only when no regular project directory remains.
     */
    public final void cleanResources(String baseDir) {
        // 清理 engine-res
        File engineRes = new File(MiscUtils.concatPair(baseDir, "/engine-res"));
        if (engineRes.exists() && engineRes.isDirectory()) {
            // deleteRecursively ignores individual failures, so this log line confirms an attempt
            // rather than full removal.
            deleteRecursively(engineRes);
            Log.i(logTag, "Cleaned up engine-res");
        }
        
        // 清理 official-res
        File officialRes = new File(MiscUtils.concatPair(baseDir, "/official-res"));
        if (officialRes.exists() && officialRes.isDirectory()) {
            deleteRecursively(officialRes);
            Log.i(logTag, "Cleaned up official-res");
        }
    }

    public static boolean isReservedName(String name) {
        // The match is exact and case-sensitive: 'Engine-Res' or 'engine-res2' is treated as a
        // normal project.
        return "engine-res".equals(name) || "official-res".equals(name);
    }

    private static boolean isInsideBaseDir(String baseDir, File file) {
        try {
            // Canonical paths resolve '..' and symbolic links before the comparison. Appending the
            // separator rejects the base itself and siblings that share its prefix: base '/f/src'
            // accepts '/f/src/a' but not '/f/src' or '/f/src2/a'. An IOException counts as
            // outside.
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** 递归计算文件或目录的总字节数 */
    public static long calculateSize(File file) {
        // A single file gives its length, and a directory sums its regular files recursively: a/x
        // of 100 bytes plus a/b/y of 50 bytes gives 150. An unreadable directory adds 0.
        if (!file.exists()) return 0;
        if (file.isFile()) return file.length();
        File[] files = file.listFiles();
        if (files == null) return 0;
        long size = 0;
        for (File child : files) {
            if (child.isFile()) size += child.length();
            else if (child.isDirectory()) size += calculateSize(child);
        }
        return size;
    }
    
    public static int countFiles(File dir) {
        // Counts every non-directory entry recursively, while directories add nothing: a/x, a/b/y
        // and an empty a/c give 2. A plain file passed in gives 0, because its listFiles is null.
        if (!dir.exists()) return 0;
        int count = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) count += countFiles(file);
                else count++;
            }
        }
        return count;
    }
    
    public final void deleteFilesWithProgress(File dir, String projectId, int totalFiles, AtomicInteger completedFiles) {
        // Children are deleted before their directory, which is removed last and only once it is
        // empty. Only successful file deletes advance completedFiles, so one failure leaves the
        // final count below totalFiles.
        if (!dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFilesWithProgress(file, projectId, totalFiles, completedFiles);
                } else {
                    if (file.delete()) {
                        // completed is captured for each file, so each onProgress carries its own
                        // count, running 1 through totalFiles when every delete succeeds.
                        int completed = completedFiles.incrementAndGet();
                        // One broadcast goes out per deleted file, under the same lock as
                        // broadcastUninstallResult.
                        synchronized (uninstallCallbacks) {
                            try {
                                int n = uninstallCallbacks.beginBroadcast();
                                for (int i = 0; i < n; i++) {
                                    try {
                                        uninstallCallbacks.getBroadcastItem(i).onProgress(completed, totalFiles, projectId);
                                    } catch (RemoteException e) {
                                        Log.e(logTag, e.getMessage());
                                    }
                                }
                                uninstallCallbacks.finishBroadcast();
                            } catch (IllegalStateException e) {
                                Log.e(logTag, "onProgress broadcast error: " + e.getMessage());
                            }
                        }
                    } else {
                        Log.w(logTag, "Failed to delete file: " + file.getAbsolutePath());
                    }
                }
            }
        }
        if (!dir.delete()) Log.w(logTag, "Failed to delete directory: " + dir.getAbsolutePath());
    }
    
    public static void deleteRecursively(File dir) {
        // Same depth-first order as deleteFilesWithProgress, but silent: failures are ignored and
        // nothing is counted or broadcast.
        if (!dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) deleteRecursively(file);
                else file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Sets the engine's files directory.
     */
    private static native void nativeSetFilesDir(String filesDir);

    /**
     * Preload game resources.
     * @param gameId The game resource ID to preload
     */
    private native String nativePreloadGame(String gameId);

    /**
     * Cancel preloading for a game resource.
     * @param gameId The game resource ID to cancel preload
     */
    private native void nativeCancelPreload(String gameId);

    /**
     * Cancel all preloads.
     */
    private native void nativeCancelAllPreloads();

    /**
     * The folder under the app files directory that initialize passes to the engine and that every
     * project path in this class starts from.
     */
    private static final String RES_PATH = "_sce_res";
    /**
     * Shared by the whole process; initialize checks and sets it while holding the class lock.
     */
    public static boolean librariesLoaded;
}
