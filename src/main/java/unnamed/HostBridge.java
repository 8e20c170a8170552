package unnamed;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import android.app.Activity;
import android.app.AlertDialog;

import com.taptap.lite.R;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.dependency.IMiniAppPermissionManager;
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum;
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDao;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDao;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;

/**
 * The bridge's JSON conventions between native code and the game's script side. A string that
 * starts with '$' is a handle of a script function (for example "$12"); a text that itself starts
 * with '$' travels escaped, as "$\"" followed by the text.
 */
public final class HostBridge implements IMiniAppPermissionManager {
    private static final String ESCAPE = "$\"";

    /** The host's installer of downloaded instant-game packages (MiniAppInstallCoroutine). */
    public static final MiniAppInstaller currentImpl = new MiniAppInstaller();

    /**
     * Tells the host app of a game page event (shown, resumed, a foreground ad ...) for the game
     * (pageId) and session: the host's onSessionEvent, under this process's container name, with
     * no memory reading; false when the host could not be reached.
     */
    public static boolean reportPageEvent(Context context, String event, String pageId, String session, String source) {
        IGameHost current = connectHost(context);
        if (current == null) {
            return false;
        }
        try {
            current.onSessionEvent(event, pageId, session, source, boundProcessName, -1L);
            return true;
        } catch (RemoteException | RuntimeException e) {
            host = null;
            return false;
        }
    }

    /**
     * The first frame ends the launch-timeout watch for this activity (GamePageListener). The
     * host's watch ends on the "first_frame" page event sent just before; this process keeps no
     * watch of its own, so nothing is left to cancel here but the log line.
     */
    public static void postActivityTimeout(Activity activity) {
        Log.i("NshGame", "launch_watch_ended:" + activity.getClass().getSimpleName());
    }

    /**
     * The mini-game server's answer to a scope answer sent up (AuthRequest.updateScope, a Result):
     * the answer is already kept in the game's scope.db, so a failed upload is only logged.
     */
    public static void onScopeUpdated(String miniAppId, Object result) {
        if (result instanceof kotlin.Result.Failure) {
            Log.w("NshGame", "scope_upload_failed:" + miniAppId);
        }
    }

    /**
     * The mini-game's permission side: its privacy answer (checkPrivacy), and the launcher's
     * permission manager (GameEngineLauncherSDK.init), which opens the permission databases and
     * fills them from the server.
     */
    public static final HostBridge variantTwentyEight = new HostBridge();

    private HostBridge() {
    }

    /** The host's game binder as this game process last reached it (LiteGameHostProvider's "connect"). */
    private static volatile IGameHost host;

    /** This process's container endpoint, once bindEndpoint has handed it to the host. */
    private static volatile ILiteGameContainer boundEndpoint;

    /** The process name and runtime family the endpoint was registered under. */
    public static volatile String boundProcessName = "";
    public static volatile String boundFamily = "";

    /**
     * The host's ILiteGameHost binder, asked for again once the one held has died; null while the
     * host cannot be reached. In the host's own process this is its GameHostStub itself.
     */
    public static IGameHost connectHost(Context context) {
        IGameHost current = host;
        if (current != null && current.asBinder().isBinderAlive()) {
            return current;
        }
        Bundle answer = HostCalls.callHost(context, "connect", null, null);
        IBinder binder = answer != null ? answer.getBinder("host") : null;
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(GameHostProxy.DESCRIPTOR);
        current = local instanceof IGameHost ? (IGameHost) local : new GameHostProxy(binder);
        host = current;
        return current;
    }

    /**
     * The host's privacy answer (LiteGameHostProvider's "privacyAccepted"), asked anew on each call;
     * not accepted while the host cannot be reached.
     */
    public static boolean isPrivacyAccepted(Context context) {
        Bundle answer = HostCalls.callHost(context, "privacyAccepted", null, null);
        return answer != null && answer.getBoolean("accepted");
    }

    /**
     * Registers this game process's container endpoint with the host under its process name and
     * runtime family, so the host can launch games in it and watch it die.
     */
    public static void bindEndpoint(Context context, String processName, String family, ILiteGameContainer endpoint) {
        IGameHost current = connectHost(context);
        if (current == null) {
            Log.w("NshGame", "container_register_failed:no_host");
            return;
        }
        try {
            current.registerContainer(endpoint, processName, family, Process.myPid());
            boundEndpoint = endpoint;
            boundProcessName = processName;
            boundFamily = family;
        } catch (RemoteException | RuntimeException e) {
            host = null;
            Log.w("NshGame", "container_register_failed:" + e.getClass().getSimpleName());
        }
    }

    /**
     * Tells the host which game and session the bound container now runs; empty ids mean none.
     * Before bindEndpoint has registered the endpoint there is nothing to update.
     */
    public static void updateSessionBinder(Context context, String gameId, String sessionId) {
        boundGameId = gameId == null ? "" : gameId;
        boundSessionId = sessionId == null ? "" : sessionId;
        ILiteGameContainer endpoint = boundEndpoint;
        if (endpoint == null) {
            return;
        }
        IGameHost current = connectHost(context);
        if (current == null) {
            return;
        }
        try {
            current.updateSessionState(endpoint.asBinder(), gameId, sessionId);
        } catch (RemoteException | RuntimeException e) {
            host = null;
            Log.w("NshGame", "container_session_update_failed:" + e.getClass().getSimpleName());
        }
    }

    /** The game and session this container runs, as last told to the host (updateSessionBinder). */
    public static volatile String boundGameId = "";
    public static volatile String boundSessionId = "";

    /**
     * Ends the game container the SDK stops (anti-addiction, SDK shutdown): its activity, when one
     * is given, finishes and leaves the recents; without one, a process that runs that game ends.
     */
    public static void shutdownContainer(String containerId, String reason, Activity activity) {
        Log.w("NshGame", "container_shutdown:reason=" + reason);
        if (activity != null) {
            try {
                activity.finishAndRemoveTask();
                return;
            } catch (RuntimeException e) {
                Log.w("NshGame", "container_shutdown_finish_failed:" + e.getClass().getSimpleName());
            }
        }
        if (containerId != null && !containerId.isEmpty() && containerId.equals(boundGameId)) {
            Process.killProcess(Process.myPid());
        }
    }

    /** The execution the host bound this game's ads to last, asked for again on the next bind. */
    private static volatile String adExecutionToken = "";

    /**
     * The mini-game's ad settings, read anew from the host's ad binding ("gameAdsBind") each time
     * the supplier is invoked: the session this container runs is the binding's token. A game
     * other than the running one, an unreachable host or a stale/unbound session gives no ad id
     * and -6 (the session is no longer valid); settings the host turned off give -2 (not
     * configured), a host denial its own code. The settings stay valid while the host still
     * reports the binding current ("gameAdsCurrent").
     */
    public static Function0 createGameLauncher(Activity activity, IInstantGameInfo gameInfo) {
        Context context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        String gameId = gameInfo != null && gameInfo.getInstantGameId() != null ? gameInfo.getInstantGameId() : "";
        return () -> bindGameAds(context, activity, gameId);
    }

    static AdData bindGameAds(Context context, Activity activity, String gameId) {
        String session = boundSessionId;
        if (session.isEmpty() || !gameId.equals(boundGameId)) {
            return new AdData("", -6, () -> Boolean.FALSE);
        }
        Bundle extras = new Bundle();
        extras.putString("birthSession", session);
        extras.putString("currentSession", session);
        String expected = adExecutionToken;
        if (!expected.isEmpty()) {
            extras.putString("expectedExecution", expected);
        }
        Bundle answer = HostCalls.callHost(context, "gameAdsBind", session, extras);
        if (answer == null || !"match".equals(answer.getString("state"))) {
            return new AdData("", -6, () -> Boolean.FALSE);
        }
        String token = answer.getString("token", "");
        String executionToken = answer.getString("executionToken", "");
        adExecutionToken = executionToken;
        Function0 current = () -> {
            Bundle state = HostCalls.callHost(context, "gameAdsCurrent", token, null);
            return state != null && state.getBoolean("current");
        };
        Integer error = null;
        if (answer.containsKey("denialCode")) {
            error = answer.getInt("denialCode");
        } else if (!answer.getBoolean("enabled")) {
            error = -2;
        }
        // The space for the activity's orientation (2 landscape, 1 portrait), else the default one.
        long spaceId = answer.getLong("defaultSpaceId", 0L);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == 2 && answer.getLong("landscape", 0L) > 0L) {
            spaceId = answer.getLong("landscape");
        } else if (orientation == 1 && answer.getLong("portrait", 0L) > 0L) {
            spaceId = answer.getLong("portrait");
        }
        AdData data = new AdData(spaceId > 0L ? String.valueOf(spaceId) : "", error, current);
        if (answer.containsKey("landscape") && answer.containsKey("portrait")) {
            data.timeWindow = new AdTimeWindow(answer.getLong("landscape"), answer.getLong("portrait"));
        }
        data.extraValue = answer.containsKey("defaultSpaceId") ? answer.getLong("defaultSpaceId") : null;
        data.extraText = answer.getString("runtimeOrientation");
        data.sessionId = answer.getString("sessionId", "");
        data.sessionToken = executionToken;
        data.adKey = token;
        data.minaId = answer.getLong("minaId", 0L);
        data.miniappId = gameId;
        return data;
    }

    /**
     * Tells the player the game ends (its play time is over) and runs onExit once they confirm.
     * False when the activity has no window to show it in (finishing, destroyed, or the window
     * refused it), so the caller ends the game itself.
     */
    public static boolean showExitDialog(Activity activity, Function0 onExit) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.ig_maker_exit_game)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ig_maker_confirm, (dialog, which) -> onExit.invoke())
                    .show();
            return true;
        } catch (RuntimeException noWindow) {
            return false;
        }
    }

    /** A download of url into path; type is the caller's kind of download, name its tag. */
    public static LauncherDownloadTask createDownload(int type, String url, String path, String name) {
        return new LauncherDownloadTask(type, url, path, name);
    }

    /**
     * Collects the function handles among the leaves of the script side's arguments into handles,
     * keyed by their path ("0", "0.success", "1.2" ...), and turns escaped texts back into the
     * texts they stand for, in place. container is the element's parent (null at the top).
     */
    public static void flattenJsonLeaves(JsonElement element, Map handles, String path, JsonElement container) {
        if (element instanceof JsonArray) {
            JsonArray array = (JsonArray) element;
            for (int i = 0; i < array.size(); i++) {
                String childPath = path.isEmpty() ? String.valueOf(i) : path + "." + i;
                JsonElement child = array.get(i);
                if (isDollarString(child)) {
                    String text = child.getAsString();
                    if (text.startsWith(ESCAPE)) {
                        array.set(i, new JsonPrimitive(text.substring(ESCAPE.length())));
                    } else {
                        putHandle(handles, childPath, text);
                    }
                } else {
                    flattenJsonLeaves(child, handles, childPath, array);
                }
            }
        } else if (element instanceof JsonObject) {
            JsonObject object = (JsonObject) element;
            for (String key : object.keySet().toArray(new String[0])) {
                String childPath = path.isEmpty() ? key : path + "." + key;
                JsonElement child = object.get(key);
                if (isDollarString(child)) {
                    String text = child.getAsString();
                    if (text.startsWith(ESCAPE)) {
                        object.addProperty(key, text.substring(ESCAPE.length()));
                    } else {
                        putHandle(handles, childPath, text);
                    }
                } else {
                    flattenJsonLeaves(child, handles, childPath, object);
                }
            }
        }
    }

    /**
     * Escapes, in place, every text leaf that starts with '$' before it goes to the script side, so
     * that it is not taken for a function handle. container is the element's parent (null at the
     * top).
     */
    public static void resolveJsonDollar(JsonElement element, JsonElement container) {
        if (element instanceof JsonArray) {
            JsonArray array = (JsonArray) element;
            for (int i = 0; i < array.size(); i++) {
                JsonElement child = array.get(i);
                if (isDollarString(child)) {
                    array.set(i, new JsonPrimitive(ESCAPE + child.getAsString()));
                } else {
                    resolveJsonDollar(child, array);
                }
            }
        } else if (element instanceof JsonObject) {
            JsonObject object = (JsonObject) element;
            for (String key : object.keySet().toArray(new String[0])) {
                JsonElement child = object.get(key);
                if (isDollarString(child)) {
                    object.addProperty(key, ESCAPE + child.getAsString());
                } else {
                    resolveJsonDollar(child, object);
                }
            }
        }
    }

    private static boolean isDollarString(JsonElement element) {
        return element instanceof JsonPrimitive && ((JsonPrimitive) element).isString()
                && element.getAsString().startsWith("$");
    }

    @SuppressWarnings("unchecked")
    private static void putHandle(Map handles, String path, String text) {
        try {
            handles.put(path, Long.valueOf(Long.parseLong(text.substring(1))));
        } catch (NumberFormatException e) {
            // Not a handle: a text that starts with '$' and was sent unescaped stays as it is.
        }
    }

    /**
     * Whether the game may use scope for the API named privacyApiName: the player's answer kept in
     * the game's scope database decides (1 granted, 2 refused). A scope the player was never asked
     * about, or an answer that cannot be read, does not pass: this asks nothing (the three-argument
     * form asks). Blocks on the database, so callers run it off the main thread.
     */
    public static CommonErrorNum checkPermission(Context context, GameInfoWrapperV2 gameInfo, String privacyApiName, String scope) {
        awaitDatabases();
        Function0<ScopeDao> dao = DatabaseHolder.initialized ? DatabaseHolder.scopeDb : null;
        if (dao == null) {
            return CommonErrorNum.SCOPE_UNAUTHORIZED;
        }
        ScopeDbInfo info;
        try {
            info = (ScopeDbInfo) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (coroutineScope, continuation) -> dao.invoke().scopeInfo(scope, continuation));
        } catch (InterruptedException | RuntimeException e) {
            return CommonErrorNum.SCOPE_UNAUTHORIZED;
        }
        int status = info == null ? 0 : info.getStatus();
        if (status == 1) {
            return CommonErrorNum.OK;
        }
        return status == 2 ? CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED : CommonErrorNum.SCOPE_UNAUTHORIZED;
    }

    /**
     * Whether the game may call the privacy-bound API privacyApiName: the player's answer to the
     * game's privacy agreement, kept in the privacy database, decides, as for getPrivacySetting
     * (the game's status 1 or 2, or the player's 1, count as agreed). A game with no privacy record
     * has no permission for such APIs; an agreement the player has not accepted refuses the call.
     */
    public CommonErrorNum checkPrivacy(Context context, IRunningGameInfo gameInfo, String privacyApiName) {
        awaitDatabases();
        Function0<PrivacyDao> dao = DatabaseHolder.initialized ? DatabaseHolder.privacyDb : null;
        String appId = gameInfo.getAppId();
        if (dao == null || appId == null) {
            return CommonErrorNum.WX_PRIVACY_NO_API_PERMISSION;
        }
        PrivacyDbInfo info;
        try {
            info = (PrivacyDbInfo) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (coroutineScope, continuation) -> dao.invoke().privacyInfo(appId, continuation));
        } catch (InterruptedException | RuntimeException e) {
            return CommonErrorNum.WX_PRIVACY_NO_API_PERMISSION;
        }
        if (info == null) {
            return CommonErrorNum.WX_PRIVACY_NO_API_PERMISSION;
        }
        if (info.getWxPrivacyStatus() == 1 || info.getWxPrivacyStatus() == 2 || info.getUserStatus() == 1) {
            return CommonErrorNum.OK;
        }
        return CommonErrorNum.JSAPI_USER_PRIVACY_DENIED;
    }

    /**
     * Opens the permission databases on a thread of their own (PermissionDB); checkPrivacy and the
     * sync wait on the latch meanwhile. Once they are open, or while they are opening, it does
     * nothing. They are the app's privacy.db and scope.db (DispatchLambda 9 opens no game's folder),
     * whatever game or folder asks.
     */
    @Override
    public void init(Context aContext, String miniAppId) {
        Ref.ObjectRef<CountDownLatch> latch = new Ref.ObjectRef<>();
        synchronized (DatabaseHolder.INSTANCE) {
            if (DatabaseHolder.initialized || DatabaseHolder.initLatch != null) {
                return;
            }
            latch.element = new CountDownLatch(1);
            DatabaseHolder.initLatch = latch.element;
        }
        new Thread(new TaskRunnable2(19, new DispatchLambda(aContext, 9), latch), "PermissionDB").start();
    }

    /** The game's scope and privacy answers kept on the server, into the permission databases. */
    @Override
    public Object syncFromRemote(String miniAppId, Continuation continuation) {
        return MiniAppPermissionSyncKt.syncPermissionsFromRemote(miniAppId, continuation);
    }

    /** Waits for the runtime's databases while they are being opened. */
    private static void awaitDatabases() {
        if (!DatabaseHolder.initialized) {
            CountDownLatch latch = DatabaseHolder.initLatch;
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * The scope a call needs (the user-info button's, an SDK's user info): the player's kept answer,
     * and a scope never answered is asked for (WxScopePrivacyManager.requestScope), the answer kept.
     * Blocks until the player answers, so callers run it off the main thread.
     */
    public static CommonErrorNum checkPermission(Context context, GameInfoWrapperV2 gameInfo, String scope) {
        try {
            return (CommonErrorNum) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (coroutineScope, continuation) -> WxScopePrivacyManager.INSTANCE.requestScope(context, gameInfo, scope, true, continuation));
        } catch (InterruptedException | RuntimeException e) {
            return CommonErrorNum.SCOPE_UNAUTHORIZED;
        }
    }
}
