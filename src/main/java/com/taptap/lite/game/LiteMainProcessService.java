package com.taptap.lite.game;

import android.app.Service;
import android.content.Intent;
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
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult;
import com.taptap.instantgame.capability.dependency.share.IShareProvider;
import com.taptap.instantgame.capability.dependency.share.ShareUserBean;
import com.taptap.instantgame.capability.dependency.share.ShareUtils;
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import com.taptap.instantgame.capability.dependency.utils.HostUserInfoUtils;
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter;
import com.taptap.instantgame.capability.interf.IInstantGamePayment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The main-process side of IInstantGameCallTapService: a game process's host calls
 * (MainProcessServiceProxy) answered with the main process's own host dependency, the one
 * HostPorts installs. What the host has no part for answers as a host without it would.
 */
public final class LiteMainProcessService extends Service {
    private static final String TAG = "LiteMainProcessService";

    private final com.taptap.instantgame.capability.relation.RelationService relations =
            new com.taptap.instantgame.capability.relation.RelationService();

    private final IInstantGameCallTapService.Stub binder = new IInstantGameCallTapService.Stub() {
        @Override
        public void taptapLogin(ILoginCallback callback) {
            HostUserInfoUtils.INSTANCE.requestLogin(success -> {
                answer(() -> callback.onLogin(Boolean.TRUE.equals(success)));
                return Unit.INSTANCE;
            });
        }

        /** The app reads no advertising id. */
        @Override
        public String getOAId() {
            return "";
        }

        @Override
        public String getUserAvatar() {
            return HostUserInfoUtils.INSTANCE.getAvatar();
        }

        @Override
        public String getUserNickName() {
            return HostUserInfoUtils.INSTANCE.getNickName();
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
            return String.valueOf(HostUserInfoUtils.INSTANCE.isLogin());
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

        /** Pinning a shortcut needs the host's suspend call, which a binder thread cannot wait on. */
        @Override
        public void createShortCut(String gameId, ICreateShortcutCallback cb) {
            answer(() -> cb.onResult(CreateShortcutResult.GET_REMOTE_SERVICE_ERROR.getValue()));
        }

        @Override
        public String checkShortCutStatus(String gameId) {
            return DesktopShortcutUtil.INSTANCE.checkShortcutStatus(gameId).toString();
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
                HostTrackerLogUtils.INSTANCE.sendApm(action, args);
            }
        }

        @Override
        public void sendApmLogs(String logs, String logStoreName, boolean needSampling) {
            JSONObject entries = json(logs);
            if (entries != null) {
                // The host keeps no sampling of its own: every entry goes, to the released store.
                HostTrackerLogUtils.INSTANCE.sendApmLos(entries, logStoreName == null ? "client_apm" : logStoreName, false);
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
                HostTrackerLogUtils.INSTANCE.sendLog(entry);
            }
        }
    };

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
