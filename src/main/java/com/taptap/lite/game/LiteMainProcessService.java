package com.taptap.lite.game;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.taptap.instantgame.capability.GameEnginePaymentHolder;
import com.taptap.instantgame.capability.ICreateShortcutCallback;
import com.taptap.instantgame.capability.IInstantGameCallTapService;
import com.taptap.instantgame.capability.ILoginCallback;
import com.taptap.instantgame.capability.IRandomRecommendGameCallback;
import com.taptap.instantgame.capability.IRealNameAuthCallback;
import com.taptap.instantgame.capability.ISettingsManager;
import com.taptap.instantgame.capability.IShareGameToFriendsCallback;
import com.taptap.instantgame.capability.IShareTypeCallback;
import com.taptap.instantgame.capability.IShareUserListCallback;
import com.taptap.instantgame.capability.IWebDependency;
import com.taptap.instantgame.capability.ShareType;
import com.taptap.instantgame.capability.ShareUserInfo;
import com.taptap.game.launcher.database.GameInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode;
import com.taptap.instantgame.capability.dependency.share.IShareProvider;
import com.taptap.instantgame.capability.dependency.share.ShareUserBean;
import com.taptap.instantgame.capability.dependency.share.ShareUtils;
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter;
import com.taptap.instantgame.capability.interf.IInstantGamePayment;

import org.json.JSONException;
import org.json.JSONObject;

import com.tapsdk.tapad.internal.shortcut.ResourceIcon;
import com.tapsdk.tapad.internal.shortcut.ShortcutData;
import com.tapsdk.tapad.internal.shortcut.ShortcutPinner;
import com.tapsdk.tapad.internal.shortcut.ShortcutSpec;
import com.tapsdk.tapad.internal.shortcut.ShortcutTimeout;
import com.tapsdk.tapad.internal.shortcut.ShortcutTimeoutBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import unnamed.MiniAppRepository;
import unnamed.NativeBridge;
import unnamed.SessionSnapshot;

/**
 * The main-process side of IInstantGameCallTapService: a game process's host calls
 * (MainProcessServiceProxy) answered by the home app's own parts: its signed-in account and its
 * analytics (the live NativeBridge), the launcher's shortcut pinning, the host's share provider and
 * router. The host dependency (LiteCapabilityDependency) calls this service in every process, so
 * the account and the logs are not asked of it again here. What the host has no part for answers
 * as a host without it would.
 */
public final class LiteMainProcessService extends Service {
    private static final String TAG = "LiteMainProcessService";
    private static final String SHORTCUT_PREFIX = "minigame_";
    /** The home app's link to a game (MainActivity takes exampleapp://home links and hands them to its page). */
    private static final String GAME_LINK = "exampleapp://home/game?id=";

    private final com.taptap.instantgame.capability.relation.RelationService relations =
            new com.taptap.instantgame.capability.relation.RelationService();

    private final IInstantGameCallTapService.Stub binder = new IInstantGameCallTapService.Stub() {
        @Override
        /**
         * The home app signs in on its own page, which a game cannot open: the answer is whether
         * the home account is signed in, read again.
         */
        public void taptapLogin(ILoginCallback callback) {
            NativeBridge bridge = homeBridge();
            if (bridge != null) {
                bridge.refreshIdentity();
            }
            boolean signedIn = bridge != null && bridge.isLoggedIn();
            answer(() -> callback.onLogin(signedIn));
        }

        /** The app reads no advertising id. */
        @Override
        public String getOAId() {
            return "";
        }

        @Override
        public String getUserAvatar() {
            SessionSnapshot account = account();
            return account == null || account.avatarUrl == null ? "" : account.avatarUrl;
        }

        @Override
        public String getUserNickName() {
            SessionSnapshot account = account();
            return account == null || account.nickname == null ? "" : account.nickname;
        }

        // The home account's request keys stay in the main process: a game process gets none.
        @Override
        public String getNetAuthMacKey() {
            return "";
        }

        @Override
        public String getNetAuthXUA() {
            return "";
        }

        @Override
        public String getNetAuthKid() {
            return "";
        }

        @Override
        public void shareGameToFriends(List<ShareUserInfo> friends, String message, String type,
                                       IShareGameToFriendsCallback callback) {
            IShareProvider provider = ShareUtils.getShareProvider();
            if (provider == null) {
                answer(() -> callback.onResult(false, "no share provider"));
                return;
            }
            List<ShareUserBean> users = new ArrayList<>();
            for (ShareUserInfo friend : friends) {
                users.add(new ShareUserBean(friend.getId(), friend.getName(), friend.getAvatar(), friend.getActivityStatus() != 0));
            }
            provider.shareGameToFriends(users, message, type, (ok, reason) -> {
                answer(() -> callback.onResult(ok, reason));
                return Unit.INSTANCE;
            });
        }

        @Override
        public String getClientLoginState() {
            SessionSnapshot account = account();
            return String.valueOf(account != null && account.loggedIn);
        }

        /** The main process's relation service (friends from the mini-game server). */
        @Override
        public IBinder getRelationService() {
            return relations;
        }

        @Override
        public IWebDependency getUrlResource() {
            return null;
        }

        @Override
        public ISettingsManager getSettingsManager() {
            return null;
        }

        @Override
        public void getShareableTypes(IShareTypeCallback callback) {
            IShareProvider provider = ShareUtils.getShareProvider();
            if (provider == null) {
                answer(() -> callback.onResult(new ArrayList<>()));
                return;
            }
            provider.getShareableTypes(types -> {
                List<ShareType> numbered = new ArrayList<>();
                for (com.taptap.instantgame.capability.dependency.share.ShareType type : types) {
                    ShareType item = new ShareType();
                    item.setType(type.ordinal() + 1);
                    numbered.add(item);
                }
                answer(() -> callback.onResult(numbered));
                return Unit.INSTANCE;
            });
        }

        @Override
        public void getShareUserList(int type, IShareUserListCallback callback) {
            IShareProvider provider = ShareUtils.getShareProvider();
            if (provider == null) {
                answer(() -> callback.onResult(new ArrayList<>()));
                return;
            }
            provider.getShareUserList(type, users -> {
                List<ShareUserInfo> infos = new ArrayList<>();
                for (ShareUserBean user : users) {
                    infos.add(new ShareUserInfo(user.getId(), user.getName(), user.getAvatar(), 0));
                }
                answer(() -> callback.onResult(infos));
                return Unit.INSTANCE;
            });
        }

        /**
         * Asks the launcher to pin the game's shortcut (ShortcutPinner); the shortcut opens the
         * home app on the game's link, so the launch goes through the home's own checks.
         */
        @Override
        public void createShortCut(String gameId, ICreateShortcutCallback cb) {
            if (gameId == null || gameId.isEmpty()) {
                answer(() -> cb.onResult(CreateShortcutResult.ERROR_INVALID_APP_ID.getValue()));
                return;
            }
            Context context = getApplicationContext();
            ShortcutSpec spec = new ShortcutSpec(SHORTCUT_PREFIX + gameId, gameName(gameId),
                    new Intent(Intent.ACTION_VIEW, Uri.parse(GAME_LINK + Uri.encode(gameId))).setPackage(context.getPackageName()),
                    new ResourceIcon(context.getPackageName(), context.getApplicationInfo().icon));
            ShortcutPinner.requestPin(context, new ShortcutData(spec), result -> answer(() -> cb.onResult(resultOf(result.status))),
                    new ShortcutTimeout(new ShortcutTimeoutBuilder()));
        }

        @Override
        public String checkShortCutStatus(String gameId) {
            if (gameId == null || gameId.isEmpty()) {
                return new ShortcutStatus(ShortcutStatusResultCode.ERROR_INVALID_APP_ID, false, false, false, false).toString();
            }
            boolean pinned = ShortcutPinner.isPinned(getApplicationContext(), SHORTCUT_PREFIX + gameId);
            return new ShortcutStatus(ShortcutStatusResultCode.SUCCESS, false, pinned, pinned,
                    ShortcutPinner.isSupported(getApplicationContext())).toString();
        }

        @Override
        public void openGameAchievementPage(String gameId, String achievementId, String properties) {
            MiniAppRouter.INSTANCE.get().startAchievementPage(gameId, achievementId, properties);
        }

        /** The host's payment service runs the real-name check; without one the check does not pass. */
        @Override
        public void realNameAuth(IRealNameAuthCallback resultCallBack) {
            IInstantGamePayment payment = GameEnginePaymentHolder.INSTANCE.getPayment();
            if (payment == null) {
                answer(resultCallBack::onError);
                return;
            }
            payment.realNameAuth(() -> answered(resultCallBack::onPass),
                    () -> answered(resultCallBack::onError),
                    () -> answered(resultCallBack::onFail));
        }

        @Override
        public void goFeedbackPage(String info) {
            MiniAppRouter.INSTANCE.get().startFeedbackPage(info);
        }

        @Override
        public void sendExceptionEvent(String info) {
            sendLog(info);
        }

        @Override
        public void sendApmLog(String action, String actionArgs) {
            JSONObject args = json(actionArgs);
            if (action != null && args != null) {
                JSONObject event = new JSONObject();
                try {
                    // The home's events carry an extra object; an APM event's fields are its args.
                    event.put("action", action).put("extra", new JSONObject()).put("args", args);
                } catch (JSONException e) {
                    return;
                }
                track(event);
            }
        }

        @Override
        public void sendApmLogs(String logs, String logStoreName, boolean needSampling) {
            JSONObject entries = json(logs);
            if (entries != null) {
                // The host keeps no sampling or stores of its own: every entry goes to its analytics.
                track(entries);
            }
        }

        /** The host has no recommendation service: the answer is a failure with no game. */
        @Override
        public void getRandomRecommendGame(String tagId, IRandomRecommendGameCallback callback) {
            answer(() -> callback.onResult(false, "no recommendation service", null));
        }

        @Override
        public void sendLog(String jsonStr) {
            JSONObject entry = json(jsonStr);
            if (entry != null) {
                track(entry);
            }
        }
    };

    /** The home page's live bridge, which holds the signed-in account; null while no home page runs. */
    private static NativeBridge homeBridge() {
        WeakReference<NativeBridge> current = NativeBridge.currentInstance;
        return current == null ? null : current.get();
    }

    private static SessionSnapshot account() {
        NativeBridge bridge = homeBridge();
        return bridge == null ? null : bridge.getAccount();
    }

    /** A game's tracker event goes to the home app's analytics, which send it as their own events. */
    private static void track(JSONObject event) {
        NativeBridge bridge = homeBridge();
        if (bridge != null) {
            bridge.sendAnalytics(event);
        }
    }

    /** The game's name as the launcher stored it; the game id when the launcher has none. */
    private static String gameName(String gameId) {
        try {
            TapMiniAppDbInfo info = (TapMiniAppDbInfo) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> MiniAppRepository.INSTANCE.queryMiniAppInfo(gameId, null, continuation));
            GameInfo game = info == null ? null : info.getGameInfo();
            String name = game == null || game.getMiniApp() == null ? null : game.getMiniApp().getName();
            return name == null || name.isEmpty() ? gameId : name;
        } catch (InterruptedException | RuntimeException e) {
            return gameId;
        }
    }

    private static int resultOf(com.tapsdk.tapad.internal.shortcut.ShortcutStatus status) {
        switch (status) {
            case SUCCESS:
                return CreateShortcutResult.SUCCESS.getValue();
            case ALREADY_PINNED:
                return CreateShortcutResult.QUICK_START_ERROR_ADD_DUPLICATED.getValue();
            case UNSUPPORTED:
                return CreateShortcutResult.OS_NOT_SUPPORT.getValue();
            default:
                return CreateShortcutResult.UNKNOWN_ERROR.getValue();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private interface RemoteCall {
        void run() throws RemoteException;
    }

    /** A game process that died meanwhile cannot take its answer: that is only logged. */
    private static void answer(RemoteCall call) {
        try {
            call.run();
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "answer_undelivered", e);
        }
    }

    private static Unit answered(RemoteCall call) {
        answer(call);
        return Unit.INSTANCE;
    }

    private static JSONObject json(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.w(TAG, "log_not_json");
            return null;
        }
    }
}
