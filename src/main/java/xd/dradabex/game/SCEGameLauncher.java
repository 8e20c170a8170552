/*
 * Builds the launch command line on top of SDKAdaptor: onCreate turns the launching URI's query
 * parameters, JSON payloads and a shortcut extra into a comma-separated command line, which is
 * stored back in the intent's "cmd" extra after any value already there. A static AtomicBoolean
 * lets only the first instance do this; later instances finish at once, and only the owning
 * instance clears the flag in onDestroy. Most feature methods (TapDB, achievements, leaderboards,
 * relations) answer native code at once with a fixed error code and message through the final
 * report helpers, which replace null strings with empty ones. parseCommandLine and lastPathSegment
 * are shared parsers, and updateCurrentGameId uses both to keep currentGameId in step with the
 * command line's game_url.
 */
package xd.dradabex.game;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CodeUtils;
import unnamed.MiscUtils;
import unnamed.TaskRunnable3;
import unnamed.XianxiaLobby;

public abstract class SCEGameLauncher extends SDKAdaptor {
    public static final String LOG_TAG = "DradaBex";

    // Achievement results
    public native void nativeAchievementResult(boolean isIncrement, long callbackId, String achievementId,
                                               String data, int current, long target, String error);

    // Leaderboard results
    public native void nativeLeaderboardResult(long callbackId, boolean isLeaderboardOnly, String data,
                                               long reset_time, String error);

    // Relation results
    public native void nativeRelationResult(long callbackId, boolean isEnabled, long count, String data, String error);

    // TapDB results
    public native void nativeTapDBResult(long callbackId, int result_code, String error_message);

    /**
     * Shared by every instance in the process and read and set atomically in onCreate, so two
     * instances created together cannot both take the launch.
     */
    public static final AtomicBoolean launched = new AtomicBoolean(false);

    /**
     * Written by updateCurrentGameId and readable from any thread; null when the command line has
     * no usable game_url.
     */
    public static volatile String currentGameId = null;

    /**
     * True only in the instance whose getAndSet saw false; onDestroy checks it, so a duplicate
     * that finished early does not clear the shared flag while the owner is still running.
     */
    private boolean ownsLaunch = false;
    public native void reloadWithCommandLine(String command_line);

    /**
     * Hooks with empty or constant defaults; subclasses override the ones their platform needs.
     */
    public void nativeUpdate() {
    }

    public void onBootstrapProgress(float progress, String step, String message) {
    }

    public void onBootstrapComplete(int result_code, String error_message) {
    }

    public void onBootstrapError(String domain, String message, int code, int attempt) {
    }

    public boolean vibrateShort(String vibration) { return false; }
    public boolean vibrateLong() { return false; }

    public void initSDK(String userData) { }
    @Override
    public void uninitSDK() { }
    @Override
    public void loginSDK() { }
    @Override
    public void logoutSDK() { }
    public String getNativeExitMenuRect() { return null; }

    /**
     * reportTapDBResult drops replies whose callbackId is 0, so only callers that passed a real id
     * hear back.
     */
    public void tapDBLogEvent(String data1, String data2, long callbackId) { reportTapDBResult(1002, callbackId, "TapDB is disabled on this platform"); }
    public void tapDBLogPurchasedEvent(String data1, String data2, double data3, String data4, String data5, String data6, long callbackId) { reportTapDBResult(1002, callbackId, "TapDB is disabled on this platform"); }

    /**
     * The achievement stubs pass -1 as the callbackId, and reportAchievementResult turns a null
     * achievementId into an empty string.
     */
    public void registerAchievementListener() { reportAchievementResult(-1, "", "achievement unsupported"); }
    public void unregisterAchievementListener() { }
    public void unlockAchievement(String achievementId) { reportAchievementResult(-1, achievementId, "achievement unsupported"); }
    public void showAchievements() { reportAchievementResult(-1, "", "achievement unsupported"); }
    public void setAchievementToastEnabled(boolean enabled) { }
    public void incrementAchievement(String achievementId, int increment) { reportAchievementResult(-1, achievementId, "achievement unsupported"); }

    /**
     * Each leaderboard stub replies failure to the given callbackId with no value, which is sent
     * as an empty string, and a rank of -1.
     */
    public void loadLeaderboardScores(String userData, String data, int level, String userRole, String userId, long callbackId) { reportLeaderboardResult(callbackId, false, null, -1, "leaderboard unsupported"); }
    public void openLeaderboard(String data, String userId, long callbackId) { reportLeaderboardResult(callbackId, false, null, -1, "leaderboard unsupported"); }
    public void submitScores(String data, long callbackId) { reportLeaderboardResult(callbackId, false, null, -1, "leaderboard unsupported"); }
    public void loadCurrentPlayerLeaderboardScore(String data, String userId, String userName, long callbackId) { reportLeaderboardResult( callbackId, false, null, -1, "leaderboard unsupported"); }
    public void loadPlayerCenteredScores(String data, String userId, int level, long callbackId) { reportLeaderboardResult( callbackId, false, null, -1, "leaderboard unsupported"); }

    /**
     * Relation stubs send 501 as the count argument of nativeRelationResult, together with the
     * message.
     */
    public void relationOpenSayHi(String data, long callbackId) { reportRelationResult(callbackId, 501, "relation unsupported"); }
    public void relationInviteGame(long callbackId) { reportRelationResult(callbackId, 501, "relation unsupported"); }
    public void relationStartMessenger(long callbackId) { reportRelationResult(callbackId, 501, "relation unsupported"); }
    public void relationGetFriendList(String data, int level, long callbackId) { reportRelationResult(callbackId, 501, "relation unsupported"); }
    public void relationShowUserProfile(String data, long callbackId) { reportRelationResult( callbackId, 501, "relation unsupported"); }
    public void relationInviteTeam(String data, long callbackId) { reportRelationResult( callbackId, 501, "relation unsupported"); }

    /**
     * Always reports a non-increment result with empty data and zero current and target values;
     * only the id and the error vary.
     */
    public final void reportAchievementResult(long callbackId, String achievementId, String error) {
        nativeAchievementResult(false, callbackId, achievementId != null ? achievementId : "",
                "", 0, 0, error != null ? error : "");
    }

    /**
     * A fresh Gson instance turns the value into JSON, and a null value becomes an empty string,
     * so native code never receives null for the data or error strings.
     */
    public final void reportLeaderboardResult(long callbackId, boolean success, Object value, long rank, String error) {
        String json = value != null ? new Gson().toJson(value) : "";
        nativeLeaderboardResult(callbackId, success, json, rank, error != null ? error : "");
    }

    /**
     * Sends isEnabled as false and passes the result through as the count; a null error becomes an
     * empty string.
     */
    public final void reportRelationResult(long callbackId, long result, String error) {
        nativeRelationResult(callbackId, false, result, error != null ? error : "", "");
    }

    /**
     * An id of 0 means no callback, so nothing is sent.
     */
    public final void reportTapDBResult(int error_code, long callbackId, String error_message) {
        if (callbackId != 0) {
            nativeTapDBResult(callbackId, error_code, error_message != null ? error_message : "");
        }
    }

    /**
     * A nonzero errno is reported with code 1004 and a message built from "host errno=" and the
     * number, followed by ": " and msg when msg is non-empty; errno 0 forwards msg unchanged with
     * code 0.
     */
    public final void reportHostError(int errno, long callbackId, String msg) {
        if (errno != 0) {
            final String messageToReport = CodeUtils.concatInt("host errno=", errno);
            reportTapDBResult(1004, callbackId, (msg != null && msg.length() > 0)
                    ? MiscUtils.concatTriple(messageToReport, ": ", msg) : messageToReport);
        } else {
            reportTapDBResult(0, callbackId, msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getAndSet returns the old value, so only one instance sees false. Any later instance
        // finishes at once but still calls super.onCreate, which the platform requires on every
        // path.
        if (launched.getAndSet(true)) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        ownsLaunch = true;

        final Intent currentIntent = getIntent();
        final Uri uri = currentIntent.getData();
        Log.v(LOG_TAG, "oncreate");
        Map<String, String> head = new HashMap<>();
        // Each query parameter becomes an entry in head: "id" is renamed to "game", "payload" and
        // "launch_params" are parsed as a JSON string map whose entries are merged in, and any
        // other key is kept as is.
        if (uri != null) {
            for (String query : uri.getQueryParameterNames()) {
                Log.v(LOG_TAG, "key:" + query);
                String value = uri.getQueryParameter(query);
                if (query.equals("id")) {
                    query = "game";
                } else if (query.equals("payload") || query.equals("launch_params")) {
                    Map<String, String> params = null;
                    Log.i(LOG_TAG, "parse payload " + value);
                    try {
                        // A malformed payload is only logged, which leaves params null so nothing
                        // is merged. In either case the payload key itself is never added, because
                        // of the continue below.
                        params = new Gson().fromJson(value, new TypeToken<Map<String, String>>() {
                        }.getType());
                    } catch (Exception e) {
                        Log.e(LOG_TAG, MiscUtils.newBuilderTriple("parload:", value, ",error:").append(e.getMessage()).toString());
                    }

                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            head.put(entry.getKey().toString(), entry.getValue());
                        }
                    }
                    continue;
                }
                // 'game' is used as a flag for url launch
                if (query.equals("game")) {
                    // A null value makes the key appear bare, without "=", in the command line
                    // built below; for example ?id=42 yields both "game=42" and "url_launch".
                    head.put("url_launch", null);
                }

                // A later parameter with the same key overwrites an earlier one, including keys
                // taken from a payload.
                head.put(query, value);
            }
        }

        if (currentIntent.getBooleanExtra("is_from_shortcut", false)) {
            head.put("is_from_shortcut", null);
            Log.i(LOG_TAG, "onCreate: from shortcut");
        }

        // Joins head into items separated by commas, written as "key=value" or, for a null value,
        // as just the key. HashMap order is unspecified, so {game=42, url_launch=null} can give
        // "game=42,url_launch" or "url_launch,game=42".
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : head.entrySet()) {
            Log.i(LOG_TAG, "arg: " + entry.getKey() + " = " + entry.getValue());
            if (!isFirst) {
                sb.append(',');
            } else {
                isFirst = false;
            }
            sb.append(entry.getKey());
            if (entry.getValue() != null) {
                sb.append('=');
                sb.append(entry.getValue());
            }
        }
        Log.i(LOG_TAG, "arg:" + sb.toString());
        String processedCommandLine = sb.toString();

        // Prepend any command line already stored in the intent
        String existingCmd = currentIntent.getStringExtra("cmd");
        if (existingCmd != null) {
            // An existing "cmd" extra stays first, so with "a=1" already stored the result is
            // "a=1,game=42,url_launch".
            processedCommandLine = MiscUtils.concatTriple(existingCmd, ",", processedCommandLine);
        }

        // The intent is updated before super.onCreate runs, so anything read from the intent
        // during creation sees the merged line.
        currentIntent.putExtra("cmd", processedCommandLine);

        super.onCreate(savedInstanceState);

        // Only URL launches go on to check for a lobby. The command line is read back through
        // getCommandLine and parsed, and "wx_lobby" must name a registered lobby, of which only
        // "app_xianxia" exists here.
        if (head.containsKey("url_launch")) {
            Log.i(LOG_TAG, "onCreate: " + processedCommandLine);
            String cmd = getCommandLine();
            Map<String, String> commandLine = parseCommandLine(cmd);
            Map<String, XianxiaLobby> lobbies = new HashMap<>();
            lobbies.put("app_xianxia", new XianxiaLobby());
            if (commandLine.containsKey("wx_lobby") && lobbies.containsKey(commandLine.get("wx_lobby"))) {
                XianxiaLobby instance = lobbies.get(commandLine.get("wx_lobby"));
                setTaskDescription(new ActivityManager.TaskDescription("\u7b26\u5251\u5982\u5f8b\u4ee4"));
                // The lobby task runs on a new thread with this instance and the chosen lobby, so
                // onCreate returns without waiting for it.
                Thread thread = new Thread(new TaskRunnable3(this, instance));
                thread.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ownsLaunch) {
            launched.set(false);
        }
    }

    /**
     * Sets currentGameId to null when the command line is null or empty, when it has no game_url,
     * or when parsing throws; otherwise it stores the last path segment of game_url, which may
     * itself be null.
     */
    public final void updateCurrentGameId() {
        try {
            String commandLine = getCommandLine();
            if (commandLine == null || commandLine.isEmpty()) {
                currentGameId = null;
                return;
            }

            Map<String, String> commandMap = parseCommandLine(commandLine);
            if (commandMap.containsKey("game_url")) {
                String path = commandMap.get("game_url");
                // Extract the last segment of the URL path using lastPathSegment
                currentGameId = lastPathSegment(path);
                Log.v(LOG_TAG, "Current running game ID updated: " + currentGameId);
            } else {
                currentGameId = null;
                Log.v(LOG_TAG, "No game_url found in command line, currentRunningGameId set to null");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to update current running game ID: " + e.getMessage());
            currentGameId = null;
        }
    }

    /**
     * Returns the text after the last "/". It returns null for null or empty input, for input with
     * no "/", and when a "/" is still the final character; e.g. "games/42" gives "42" and "game42"
     * gives null.
     */
    public static String lastPathSegment(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        path = path.trim();

        // 如果字符串以 "/" 结尾，去掉末尾的 "/"
        if (path.endsWith("/")) {
            path = MiscUtils.substringTrimmed(path, 1, 0);
        }

        // 查找最后一个 "/" 的位置
        int lastSlashIndex = path.lastIndexOf("/");

        // 如果找到了 "/"，且它不是最后一个字符，返回它后面的字符串
        if (lastSlashIndex >= 0 && lastSlashIndex < path.length() - 1) {
            return path.substring(lastSlashIndex + 1);
        }

        return null;
    }

    // Parses "key=value" pairs separated by commas; a leading '-' on a key is dropped.
    public static HashMap<String, String> parseCommandLine(String commandLine) {
        // An item without "=" maps to an empty string, only the first "=" splits, empty items are
        // skipped, and a later duplicate key wins; e.g. "-game=a, flag,x=b=c" gives game=a,
        // flag="" and x="b=c". The input must not be null.
        HashMap<String, String> result = new HashMap<>();
        String[] items = commandLine.split(",");
        for (String item : items) {
            String entry = item.trim();
            if (entry.isEmpty()) {
                continue;
            }
            if (entry.charAt(0) == '-') {
                entry = entry.substring(1);
            }
            String[] parts = entry.split("=", 2);
            if (parts.length > 0) {
                result.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return result;
    }

    /**
     * Empty by default; subclasses may override it.
     */
    public String getLaunchSceneParam() {
        return "";
    }
}
