/*
 * Wraps the online-battle remote for one mini app. Each request method registers its callback with
 * the shared callback dispatcher under the caller's callbackId, forwards the call with this app's
 * id, and turns a nonzero synchronous return code into an immediate error callback. connect
 * instead sends a JSON config built once from the authorization's keys. Push notifications go
 * through a separate dispatcher, and the remote's seeded random generators are exposed by numeric
 * id.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle;

import com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.OnlineBattleInitResult;
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IBattleNotificationListener;
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback;
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackDispatcher;
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult;
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattlePushDispatcher;
import com.taptap.instantgame.net.handler.IObtainAuthorization;
import com.taptap.minigame.onlinebattle.internal.TapOnlineBattleRemote;

import java.net.URLEncoder;

import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.FileHelper;
import unnamed.GameInfoParcelable;

public final class TapOnlineBattleInternal {
    private static final String TAG = "TapOnlineBattleInternal";
    public static final Companion Companion = new Companion(null);
    private final String miniAppId;
    private final IObtainAuthorization authorization;
    private final FileHelper fileHelper;
    private final Integer tapAppVersionCode;
    /**
     * Holds the connect config JSON, built on the first getConnectRequestConfig and then reused,
     * so every connect on this instance sends the same sessId and the credentials read at that
     * first moment.
     */
    private final Lazy<String> connectRequestConfig$delegate;

    public TapOnlineBattleInternal(String miniAppId, IObtainAuthorization authorization, FileHelper fileHelper, GameInfoParcelable gameInfo, Integer tapAppVersionCode) {
        this.miniAppId = miniAppId;
        this.authorization = authorization;
        this.fileHelper = fileHelper;
        this.tapAppVersionCode = tapAppVersionCode;
        // Kotlin's default lazy is synchronized, so concurrent first connects build the config
        // once; if building throws, nothing is cached and the next access tries again.
        this.connectRequestConfig$delegate = LazyKt.lazy((Function0) (new Function0<String>() {
            @Override
            public final String invoke() {
                try {
                    JSONObject config = new JSONObject();
                    // sessId is the decimal text of this JSONObject's hashCode(), taken while the
                    // object is still empty.
                    config.put("sessId", String.valueOf(config.hashCode()));
                    config.put("miniappId", miniAppId);
                    // signSecret and xua are URL-encoded as UTF-8 before going into the JSON,
                    // while the accessToken kid and key are placed raw in a nested object.
                    config.put("signSecret", URLEncoder.encode(authorization.getSignSecretKey(), "UTF-8"));
                    config.put("xua", URLEncoder.encode(authorization.getAuthXUA(), "UTF-8"));
                    JSONObject accessToken = new JSONObject();
                    accessToken.put("kid", authorization.getAuthKeyId());
                    accessToken.put("key", authorization.getAuthMacKey());
                    config.put("accessToken", accessToken);
                    return config.toString();
                } catch (Throwable e) {
                    // rethrow never returns; the outer throw only tells the compiler that invoke
                    // ends here, and the original exception, such as an
                    // UnsupportedEncodingException from URLEncoder, leaves getValue unchanged.
                    throw rethrow(e);
                }
            }

            // Rethrows checked exceptions unchanged without declaring them.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }));
    }

    private final String getConnectRequestConfig() {
        return (String) this.connectRequestConfig$delegate.getValue();
    }

    public final OnlineBattleInitResult checkInit() {
        // The version arguments are the fixed string "2.19.0" and the host version code as text; a
        // null tapAppVersionCode goes through String.valueOf(Object) and becomes the string
        // "null".
        return OnlineBattleSdkMgr.INSTANCE.checkInit(this.fileHelper, "2.19.0", String.valueOf(this.tapAppVersionCode));
    }

    public final void connect(long callbackId, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        // The callback is registered before the remote call, so it is already keyed under
        // callbackId when the immediate error below or a later response is dispatched.
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        String connectRequestConfig = this.getConnectRequestConfig();
        // Unlike the other request methods, connect passes the lazily built config rather than
        // miniAppId.
        checkIfNeedCallbackInstantly("connect", callbackId, TapOnlineBattleRemote.INSTANCE.connect(callbackId, connectRequestConfig));
    }

    public final void disconnect(long callbackId, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("disconnect", callbackId, TapOnlineBattleRemote.INSTANCE.disconnect(callbackId, this.miniAppId));
    }

    public final void createRoom(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("createRoom", callbackId, TapOnlineBattleRemote.INSTANCE.createRoom(callbackId, this.miniAppId, data));
    }

    public final void matchRoom(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("matchRoom", callbackId, TapOnlineBattleRemote.INSTANCE.matchRoom(callbackId, this.miniAppId, data));
    }

    public final void joinRoom(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("joinRoom", callbackId, TapOnlineBattleRemote.INSTANCE.joinRoom(callbackId, this.miniAppId, data));
    }

    public final void leaveRoom(long callbackId, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("leaveRoom", callbackId, TapOnlineBattleRemote.INSTANCE.leaveRoom(callbackId, this.miniAppId));
    }

    public final void updatePlayerCustomProperties(long callbackId, String properties, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("updatePlayerCustomProperties", callbackId, TapOnlineBattleRemote.INSTANCE.updatePlayerCustomProperties(callbackId, this.miniAppId, properties));
    }

    public final void updateRoomProperties(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("updateRoomProperties", callbackId, TapOnlineBattleRemote.INSTANCE.updateRoomProperties(callbackId, this.miniAppId, data));

    }

    public final void getRoomList(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("getRoomList", callbackId, TapOnlineBattleRemote.INSTANCE.getRoomList(callbackId, this.miniAppId, data));
    }

    public final void startBattle(long callbackId, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        // The error label here and in stopBattle and sendInput uses the remote's frame-sync names,
        // so a failure reads, for example, "startFrameSync:failed, errCode=…".
        checkIfNeedCallbackInstantly("startFrameSync", callbackId, TapOnlineBattleRemote.INSTANCE.startFrameSync(callbackId, this.miniAppId));
    }

    public final void stopBattle(long callbackId, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("stopFrameSync", callbackId, TapOnlineBattleRemote.INSTANCE.stopFrameSync(callbackId, this.miniAppId));

    }

    public final void sendInput(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("sendFrameInput", callbackId, TapOnlineBattleRemote.INSTANCE.sendFrameInput(callbackId, this.miniAppId, data));
    }

    public final void setNotificationListener(IBattleNotificationListener eventListener) {
        // Push notifications have a single listener held by the push dispatcher, separate from the
        // per-request callbacks keyed by callbackId.
        OnlineBattlePushDispatcher.INSTANCE.setNotificationListener(eventListener);
    }

    public final void updatePlayerCustomStatus(long callbackId, int status, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("updatePlayerCustomStatus", callbackId, TapOnlineBattleRemote.INSTANCE.updatePlayerCustomStatus(callbackId, this.miniAppId, status));
    }

    public final void sendCustomMessage(long callbackId, byte[] data, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("sendCustomMessage", callbackId, TapOnlineBattleRemote.INSTANCE.sendCustomMessage(callbackId, this.miniAppId, data));
    }

    public final void kickRoomPlayer(long callbackId, String playerId, IOnlineBattleApiCallback<OnlineBattleCallbackResult> callback) {
        OnlineBattleCallbackDispatcher.INSTANCE.registerCallback(callbackId, callback);
        checkIfNeedCallbackInstantly("kickRoomPlayer", callbackId, TapOnlineBattleRemote.INSTANCE.kickRoomPlayer(callbackId, this.miniAppId, playerId));
    }

    /**
     * Returns an id for a generator seeded with seed; pass that id to randomInt for each draw and
     * to freeRandomNumberGenerator once it is no longer needed.
     */
    public final long newRandomNumberGenerator(int seed) {
        return TapOnlineBattleRemote.INSTANCE.newRandomNumberGenerator(seed);
    }

    public final int randomInt(long generatorID) {
        return TapOnlineBattleRemote.INSTANCE.randomInt(generatorID);
    }

    public final void freeRandomNumberGenerator(long generatorID) {
        TapOnlineBattleRemote.INSTANCE.freeRandomNumberGenerator(generatorID);
    }

    private final void checkIfNeedCallbackInstantly(String api, long callbackId, int errCode) {
        // A return code of 0 means the remote accepted the request and the result arrives later
        // through the dispatcher; any other code is delivered at once as an Error to the same
        // callback.
        if (errCode != 0) {
            // For joinRoom returning 3, the message is "joinRoom:failed, errCode=3" and the info
            // carries the code 3.
            BattleErrorInfo info = new BattleErrorInfo(Integer.valueOf(errCode), api + ":failed, errCode=" + errCode);
            OnlineBattleCallbackDispatcher.INSTANCE.onCallback(callbackId, (OnlineBattleCallbackResult) (new OnlineBattleCallbackResult.Error(info)));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
