/*
 * Manages game packages on disk under a "gamepkg" folder in the app cache. It decides from a
 * stored version file whether a package must be downloaded. It downloads the zip with retries and
 * progress reports, unpacks it, and records version and source URL so later launches can reuse it.
 * init must run first, since it sets gameRootDir and assets, which most other methods read.
 * scanCache rebuilds the shared cachedGames list from the marker files, sorted by last use. It
 * also picks a ConfigLoader from the GAME_TYPE setting, reads config JSON and wraps script files
 * into bundles through ScriptBuilder.
 */
package com.u3d.webglhost.script;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.u3d.webglhost.EnvConfig;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.runtime.HostError;
import com.u3d.webglhost.runtime.TJException;
import com.u3d.webglhost.runtime.listener.OnTJGameDownloadListener;
import com.u3d.webglhost.util.BuildInfo;
import com.u3d.webglhost.util.FileIoUtil;
import com.u3d.webglhost.util.PackageFileFilter;
import com.u3d.webglhost.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GamePackageManager {

    /**
     * Marker files kept in a game's cache folder: the version for update checks, the source URL
     * for listing and the last-used time for sorting.
     */
    private static final String INFO_FILE_NAME = ".webglhost_game_info";
    private static final String LAST_USED_FILE_NAME = ".webglhost_last_used";
    private static final String VERSION_FILE_NAME = ".webglhost_game_version";
    public static AssetManager assets;
    /**
     * Shared, unsynchronized list that scanCache clears and refills in place.
     */
    private static List<GameCacheEntry> cachedGames = new ArrayList();
    /**
     * Single global listener; fetchGamePackage and reportProgress skip callbacks while it is null.
     */
    private static OnTJGameDownloadListener downloadListener;
    public static File gameRootDir;

    /**
     * Mutable progress record shared by all attempts of one download. lastReportedPercent starts
     * at -1 so the first chunk always reports.
     */
    public static class DownloadState {
        public IOException error;
        public String label;
        public long lastReportedPercent;
        public long totalBytes;
        public boolean success;
        public String url;
        public long bytesDownloaded;

        public DownloadState(String url) {
            this.url = url;
            this.bytesDownloaded = 0L;
            this.totalBytes = 0L;
            this.lastReportedPercent = -1L;
            this.success = false;
        }
    }

    /**
     * Prefers external cache storage and falls back to internal cache when getExternalCacheDir
     * returns null.
     */
    public static void init(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            externalCacheDir = context.getCacheDir();
        }
        assets = context.getAssets();
        gameRootDir = new File(externalCacheDir, "gamepkg");
    }

    /**
     * Sorts newest first because b is compared to a: times 200 and 100 put the 200 entry ahead.
     */
    public static int compareByLastUsed(GameCacheEntry a, GameCacheEntry b) {
        return Long.compare(b.getLastUsedTime(), a.getLastUsedTime());
    }

    /**
     * A missing or unrecognised GAME_TYPE value falls through to DefaultConfigLoader.
     */
    private static ConfigLoader createConfigLoader() {
        String gameType = EnvConfig.getProperty("GAME_TYPE");
        if (Objects.equals(gameType, "weixinminigame")) {
            return new FailureDelivery();
        } else if (Objects.equals(gameType, "quickgame")) {
            return new QuickGameConfigLoader();
        } else if (Objects.equals(gameType, "testscript")) {
            return new TestScriptLoader();
        } else {
            return new DefaultConfigLoader();
        }
    }

    /**
     * Joins lines with '\n', so each line, including the last, ends with '\n' and CRLF endings
     * become LF: "a\r\nb" gives "a\nb\n". Decodes with the default charset. The stream is closed
     * on both paths, and a close failure during an error is attached as suppressed.
     */
    public static String readAssetText(String filePath) throws IOException {
        InputStream open = assets.open(filePath);
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            String text = sb.toString();
            if (open != null) {
                open.close();
            }
            return text;
        } catch (Throwable th) {
            if (open != null) {
                try {
                    open.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
    }

    /**
     * Returns the package directory even after a failure, so it may be empty or missing. Failures
     * reach callers only through the listener's onFailure and the log. When the cached version
     * matches, the listener gets onStart then onSuccess and nothing is downloaded.
     */
    public static File fetchGamePackage(GameInfo info) {
        File gamePackageDir = new File(info.gameCodePath);
        StringBuilder sb = new StringBuilder();
        sb.append("GamePackageDir:");
        sb.append(gamePackageDir.getAbsolutePath());
        ULog.d("WEBGLHOST", sb.toString());
        try {
            if (!needsUpdate(info)) {
                ULog.d("WEBGLHOST", "Game package downloaded and cached");
                if (downloadListener != null) {
                    downloadListener.onStart();
                    downloadListener.onSuccess();
                }
            } else {
                if (!gamePackageDir.exists() && !gamePackageDir.mkdirs()) {
                    throw new IOException("Failed to create directory: " + gamePackageDir);
                }

                // The temporary zip sits directly in gameRootDir and is named from appId and
                // versionId, or appVersion when versionId is null: appId "a1" with versionId "7"
                // gives "__a1_7.zip".
                String zipFilePath = gameRootDir.getAbsolutePath() + File.separator + "__" + info.appId + "_" + (info.versionId == null ? info.appVersion : info.versionId) + ".zip";
                File zipFile = new File(zipFilePath);

                if (downloadListener != null) {
                    downloadListener.onStart();
                }
                DownloadState state = downloadWithRetry(info.mainPKGNetPath, zipFilePath);
                if (!state.success) {
                    // state.error holds the last attempt's exception. It is never null here, since
                    // every failed attempt records one.
                    throw state.error;
                }
                String gameDirPath = gamePackageDir.getAbsolutePath();
                // unzip empties gameDirPath first, so files from an earlier version do not
                // survive.
                unzip(zipFilePath, gameDirPath);
                zipFile.delete();
                // For quick games a matching inner package inside the download is unpacked again
                // over the same directory.
                if (Objects.equals(info.gameType, "quickgame")) {
                    extractMatchingPackage(gameDirPath, info.gameUrl);
                }
                String cacheVersion = info.appVersion;
                File cacheDir = gamePackageDir;

                // With a non-empty versionId, the markers go one level up, in the parent of the
                // package directory, and versionId replaces appVersion as the stored version.
                if (info.versionId != null && !info.versionId.isEmpty()) {
                    cacheDir = gamePackageDir.getParentFile();
                    cacheVersion = info.versionId;
                }

                // Markers are written only after unzip succeeds, so an interrupted update never
                // leaves a marker claiming the new version.
                File versionFile = new File(cacheDir, VERSION_FILE_NAME);
                FileIoUtil.writeText(versionFile, cacheVersion, false);

                File infoFile = new File(cacheDir, INFO_FILE_NAME);
                FileIoUtil.writeText(infoFile, info.gameUrl, false);

                if (downloadListener != null) {
                    downloadListener.onSuccess();
                }
            }
            return gamePackageDir;
        } catch (IOException e) {
            if (downloadListener != null) {
                downloadListener.onFailure(new TJException(HostError.GAME_PACKAGE_NOT_EXIST.getCode(), e.getMessage()));
            }
            ULog.e("WEBGLHOST", "Failed to fetchGamePackage. " + e);
            return gamePackageDir;
        }
    }

    public static void setDownloadListener(OnTJGameDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * True when no version file exists under gameRootDir/appId, or its text differs from versionId
     * (appVersion when versionId is null). The check is an exact String.equals.
     */
    public static boolean needsUpdate(GameInfo info) {
        File file = new File(gameRootDir, info.appId + "/" + VERSION_FILE_NAME);
        String cachedVersion = null;
        if (file.exists()) {
            cachedVersion = FileIoUtil.readText(file, "UTF-8");
        }
        String currentVersion = info.versionId == null ? info.appVersion : info.versionId;
        StringBuilder sb = new StringBuilder();
        sb.append("Update check: gameUrl=");
        sb.append(info.gameUrl);
        sb.append(", currentVersion=");
        sb.append(currentVersion);
        sb.append(", cachedVersion=");
        sb.append(cachedVersion != null ? cachedVersion : "N/A");
        ULog.d("WEBGLHOST", sb.toString());
        return cachedVersion == null || !cachedVersion.equals(currentVersion);
    }

    /**
     * A new loader is created on every call, so no loader state carries over between games.
     */
    public static GameConfig loadGameConfig(GameInfo gameInfo) {
        ConfigLoader configLoader = createConfigLoader();
        return configLoader.loadConfig(gameInfo);
    }

    /**
     * Clears an existing outputDir before extracting, so the result holds only this archive's
     * files. Parent folders of file entries are created on demand, since an archive need not list
     * directory entries.
     */
    public static void unzip(String file, String outputDir) throws IOException {
        File dir = new File(outputDir);
        if (dir.exists()) {
            BuildInfo.deleteContents(dir);
        } else if (!dir.mkdirs()) {
            throw new IOException("Failed to create directory: " + dir);
        }

        byte[] entryData = new byte[1024]; // 1KB buffer
        String canonicalDir = dir.getCanonicalPath();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                String entryPath = dir + File.separator + entry.getName();
                // Reject entries that would be written outside the output directory.
                String canonicalEntry = new File(entryPath).getCanonicalPath();
                // Example: under /c/game, an entry "../x" resolves to /c/x, which lacks the
                // "/c/game/" prefix and is refused. The added separator also stops a sibling such
                // as /c/game2 from passing.
                if (!canonicalEntry.equals(canonicalDir) && !canonicalEntry.startsWith(canonicalDir + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    File entryDir = new File(entryPath);
                    if (!entryDir.exists() && !entryDir.mkdirs()) {
                        throw new IOException("Failed to create directory: " + entryPath);
                    }
                } else {
                    File entryFile = new File(entryPath);
                    File parentDir = BuildInfo.toFile(entryFile.getParent());
                    BuildInfo.ensureDir(parentDir);
                    try (FileOutputStream fos = new FileOutputStream(entryPath)) {
                        int bytesRead;
                        // read returns -1 at the end of the current entry, which ends this copy
                        // loop before the stream moves to the next entry.
                        while ((bytesRead = zis.read(entryData)) > 0) {
                            fos.write(entryData, 0, bytesRead);
                        }
                    }
                }
                zis.closeEntry();
                entry = zis.getNextEntry();
            }
        }
    }

    /**
     * Returns a default GameConfig when the file is missing or its text is empty, and then leaves
     * gameInfo untouched. On a successful parse it also stores the raw JSON and versionCode on
     * gameInfo. Gson parse errors go to the caller.
     */
    public static GameConfig readGameConfig(GameInfo gameInfo, File configDir) {
        File configFile = new File(configDir, gameInfo.configJson);
        GameConfig gameConfig = new GameConfig();
        if (configFile.exists()) {
            String configStr = FileIoUtil.readText(configFile, "UTF-8");
            if (StringUtil.isEmpty(configStr)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to read the ");
                sb.append(gameInfo.configJson);
                sb.append(" file.");
                ULog.w("WEBGLHOST", sb.toString());
            } else {
                Gson gson = new Gson();
                gameConfig = gson.fromJson(configStr, GameConfig.class);
                gameInfo.manifestJsonString = configStr;
                gameInfo.versionCode = gameConfig.getVersionCode();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("configFile: ");
                sb2.append(configStr);
                ULog.d("WEBGLHOST", sb2.toString());

                if (gameConfig.getSubPackages() != null) {
                    for (GameConfig.SubPackage subPackage : gameConfig.getSubPackages()) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("subpackages: name=");
                        sb3.append(subPackage.name);
                        sb3.append(" root=");
                        sb3.append(subPackage.root);
                        ULog.d("WEBGLHOST", sb3.toString());
                    }
                }
            }
        }
        return gameConfig;
    }

    public static boolean isHttpUrl(String uri) {
        return Pattern.matches("^(http|https)://.*$", uri);
    }

    /**
     * Wraps one file as a single module named moduleName and hands it to the builder. forAssertion
     * selects the builder's legacy style, and a non-null header replaces its opening wrapper.
     */
    public static String bundleScript(File file, ScriptBuilder scriptBuilder, String moduleName, String footer, boolean forAssertion, String header) {
        List<ScriptBuilder.ScriptModule> modules = new ArrayList<>();

        final String content = FileIoUtil.readText(file, "UTF-8");
        modules.add(new ScriptBuilder.ScriptModule() {
            {
                this.name = moduleName;
                this.source = content;
            }
        });

        return scriptBuilder.buildScript((ScriptBuilder.ScriptModule[]) modules.toArray(new ScriptBuilder.ScriptModule[0]), footer, forAssertion, header);
    }

    private static void extractMatchingPackage(String gameDirPath, String gamePackageUrl) throws IOException {
        File gameDir = new File(gameDirPath);
        String fileName = gamePackageUrl.substring(gamePackageUrl.lastIndexOf('/') + 1);
        PackageFileFilter fileFilter = new PackageFileFilter();

        for (File file : (ArrayList<File>) BuildInfo.listFiles(gameDir, fileFilter, false)) {
            String relativePath = gameDir.toURI().relativize(file.toURI()).getPath();
            if (Pattern.matches("^(com.)[A-Za-z0-9._].*(.rpk)$", file.getName()) || file.getName().equals(fileName)) {
                File outputFile = new File(gameRootDir + "/" + relativePath);
                BuildInfo.copyFile(file, outputFile);
                unzip(outputFile.getAbsolutePath(), gameDirPath);
                outputFile.delete();
                return;
            }
        }
    }

    /**
     * Closes the response on both paths. A non-2xx status or a missing body becomes an
     * IOException, so the retry loop treats it like a network error.
     */
    private static void downloadToFile(OkHttpClient httpClient, Request request, File outputFile, DownloadState state) throws IOException {
        Response httpResponse = httpClient.newCall(request).execute();

        try {
            if (!httpResponse.isSuccessful()) {
                throw new IOException("Unexpected code " + httpResponse.code() + " from " + state.url);
            }
            ResponseBody responseBody = httpResponse.body();
            if (responseBody == null) {
                throw new IOException("Empty response body");
            }
            writeResponseBody(responseBody, outputFile, state);
        } catch (Throwable th) {
            try {
                httpResponse.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        httpResponse.close();
    }

    /**
     * Stores the current epoch milliseconds as text. Returns false for a null directory, otherwise
     * whatever the write reports.
     */
    public static boolean touchLastUsed(File gameCodeDir) {
        if (gameCodeDir == null) {
            return false;
        }
        File timestampFile = new File(gameCodeDir, LAST_USED_FILE_NAME);
        String currentTime = String.valueOf(System.currentTimeMillis());
        return FileIoUtil.writeText(timestampFile, currentTime, false);
    }

    /**
     * Resets bytesDownloaded on each call, so a retried attempt counts from zero, and rewrites the
     * file from its start. contentLength is -1 when the server sends no length, which skips the
     * size check. Otherwise any mismatch fails the attempt, e.g. 1000 bytes expected but 600 read.
     */
    private static void writeResponseBody(ResponseBody responseBody, File outputFile, DownloadState downloadState) throws IOException {
        InputStream inputStream = responseBody.byteStream();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            try {
                downloadState.totalBytes = responseBody.contentLength();
                downloadState.bytesDownloaded = 0L;
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    downloadState.bytesDownloaded += read;
                    reportProgress(downloadState);
                }
                if (downloadState.totalBytes != -1 && downloadState.bytesDownloaded != downloadState.totalBytes) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Incomplete download: expected ");
                    sb.append(downloadState.totalBytes);
                    sb.append(" bytes but got ");
                    sb.append(downloadState.bytesDownloaded);
                    sb.append(" bytes");
                    throw new IOException(sb.toString());
                }
                downloadState.success = true;
            } finally {
                fileOutputStream.close();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Rescans the disk on every call, then serializes the refreshed list.
     */
    public static String listCachedGamesJson() {
        scanCache();
        return GameCacheEntry.toJsonArray(cachedGames);
    }

    public static boolean isFileUrl(String uri) {
        return Pattern.matches("^(file)://.*$", uri);
    }

    /**
     * Fires onProgress only when the whole-percent value rises by at least 1. With totalBytes
     * 1,000,000 and 16,384-byte chunks the percent goes 1, 3, 4, ..., and each rise reports. An
     * unknown (-1) or zero length reports nothing.
     */
    private static void reportProgress(DownloadState downloadState) {
        if (downloadState.totalBytes > 0 && downloadListener != null) {
            long percentage = (int) ((100 * downloadState.bytesDownloaded) / downloadState.totalBytes);
            if (percentage - downloadState.lastReportedPercent >= 1) {
                downloadListener.onProgress(downloadState.bytesDownloaded, downloadState.totalBytes);
                downloadState.lastReportedPercent = percentage;
            }
        }
    }

    /**
     * Makes up to 5 attempts with 60 s connect and read timeouts, and stops at the first success.
     * It sleeps 200, 400, 800 and 1600 ms before attempts 2 to 5. An interrupted sleep restores
     * the interrupt flag and goes on with the attempt anyway. The partial file is deleted when
     * every attempt fails.
     */
    private static DownloadState downloadWithRetry(String downloadUrl, String filePath) {
        StringBuilder sb = new StringBuilder();
        sb.append("downloadFile: ");
        sb.append(downloadUrl);
        ULog.d("WEBGLHOST", sb.toString());
        DownloadState downloadState = new DownloadState(downloadUrl);
        int[] delays = new int[]{200, 400, 800, 1600};
        File downloadFile = new File(filePath);
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        OkHttpClient httpClient = okHttpClientBuilder.build();
        Request request = new Request.Builder().url(downloadUrl).build();

        for (int attempt = 0; attempt < 5 && !downloadState.success; attempt++) {
            if (attempt > 0) {
                try {
                    int delay = delays[attempt - 1];
                    TimeUnit.MILLISECONDS.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    ULog.e("WEBGLHOST", "Network request was interrupted during delay");
                }
            }
            try {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("download GamePackage for the ");
                sb2.append(attempt);
                sb2.append(" times");
                ULog.d("WEBGLHOST", sb2.toString());
                downloadToFile(httpClient, request, downloadFile, downloadState);
            } catch (IOException e2) {
                ULog.d("WEBGLHOST", "Attempt to download GamePackage failed", e2);
                downloadState.error = e2;
            }
        }
        if (!downloadState.success && downloadFile.exists()) {
            downloadFile.delete();
        }
        return downloadState;
    }

    /**
     * Returns the stored time, or now when the file is missing or does not parse. In those two
     * cases it also writes now to the file, so later scans get a stable value. A stored "0" gives
     * now in the result but leaves the file as it is.
     */
    public static long readOrCreateTimestamp(File file) {
        long withoutT = System.currentTimeMillis();
        long timestamp;

        if (file.exists()) {
            String timestampStr = FileIoUtil.readText(file, "UTF-8");
            try {
                timestamp = Long.parseLong(timestampStr);
            } catch (NumberFormatException e) {
                String newTimestampStr = String.valueOf(withoutT);
                FileIoUtil.writeText(file, newTimestampStr, false);
                timestamp = 0L;
            }
        } else {
            String newTimestampStr = String.valueOf(withoutT);
            FileIoUtil.writeText(file, newTimestampStr, false);
            timestamp = 0L;
        }

        return timestamp != 0L ? timestamp : withoutT;
    }

    /**
     * A subfolder counts only if it has both the version and info markers and readFromDir also
     * finds a config.json there. gameRootDir must already be set by init.
     */
    public static void scanCache() {
        cachedGames.clear();

        if (gameRootDir.exists()) {
            File[] files = gameRootDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    File versionFile = new File(file, VERSION_FILE_NAME);
                    File infoFile = new File(file, INFO_FILE_NAME);

                    if (versionFile.exists() && infoFile.exists()) {
                        String gameUrl = FileIoUtil.readText(infoFile, "UTF-8");
                        long lastUsedTime = readOrCreateTimestamp(new File(file, LAST_USED_FILE_NAME));

                        GameCacheEntry entry = GameCacheEntry.readFromDir(file.getName());
                        if (entry != null) {
                            entry.setLastUsedTime(lastUsedTime);
                            entry.setGameInfo(gameUrl);
                            cachedGames.add(entry);
                        }
                    }
                }
                // Newest first; see compareByLastUsed.
                Collections.sort(cachedGames, GamePackageManager::compareByLastUsed);
            }
        }
    }

    /**
     * True only when both the contents and the folder itself were removed. gameUniqueName is a
     * folder name under gameRootDir, as stored in GameCacheEntry.
     */
    public static boolean deleteGame(Context context, String gameUniqueName) {
        File gameDir = new File(gameRootDir + "/" + gameUniqueName);
        return BuildInfo.deleteContents(gameDir) && gameDir.delete();
    }

    /**
     * Any failure to open, including a missing asset, gives false.
     */
    public static boolean assetExists(String filePath) {
        try {
            InputStream inputStream = assets.open(filePath);
            inputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
