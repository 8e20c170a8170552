package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taptap.instantgame.capability.beforeexit.BeforeExitController;
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult;
import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean;
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBean;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;
import com.taptap.instantgame.capability.dependency.bean.StartMiniGameBean;
import com.taptap.instantgame.capability.dependency.beforeexit.IBeforeExitController;
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper;
import com.taptap.instantgame.capability.dependency.host.IHostCustomMenu;
import com.taptap.instantgame.capability.dependency.host.IHostDialog;
import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.taptap.instantgame.capability.dependency.host.IHostLoading;
import com.taptap.instantgame.capability.dependency.host.IHostRouter;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.onlinebattle.IOnlineBattleController;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.share.IIShareManager;
import com.taptap.instantgame.capability.dependency.share.IShareProvider;
import com.taptap.instantgame.capability.dependency.share.ShareContent;
import com.taptap.instantgame.capability.dependency.share.ShareType;
import com.taptap.instantgame.capability.dependency.share.ShareUserBean;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;
import com.taptap.instantgame.capability.dependency.utils.DialogType;
import com.taptap.instantgame.capability.interf.IGameCapabilityDependency;
import com.taptap.instantgame.capability.menu.debug.log.CommonGameLogHelper;
import com.taptap.instantgame.capability.menu.debug.log.SceGameDebugHelper;
import com.taptap.instantgame.capability.openapis.onlinebattle.OnlineBattleController;
import com.taptap.lite.R;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONObject;

/**
 * The game process's host side for the capability helpers (GameEngineDependencyInit): each part goes
 * to the app's own piece for it (the MMKV store, HostDialogImpl, UnavailableHostRouter,
 * LocalShareProvider) or to the interface's default. Nothing binds the main-process service link
 * (MainProcessServiceProxy) in this build, so the host account answers as not signed in, and what only
 * the main process has (analytics, settings, shortcut pinning) answers as that link does unbound.
 */
public final class LiteCapabilityDependency implements IGameCapabilityDependency,
        Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LiteCapability";

    private final Context context;
    /** The same root store that the deferred KV step gives KVUtils, so keys stay where they were. */
    private final IHostKeyValueStore store;
    private final Map<String, IGameDebugLogHelper> debugLogHelpers = new HashMap<>();
    /** The game activity last resumed, which the power actions act on. */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public LiteCapabilityDependency(Context context) {
        this.context = context.getApplicationContext();
        this.store = new MmkvKeyValueStore(MMKV.mmkvWithID("nsh-game-".concat("root"), MMKV.MULTI_PROCESS_MODE));
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
        }
    }

    // IHostUserInfo: the account stays with the host; nothing here signs in.

    @Override
    public String getAvatar() {
        return "";
    }

    @Override
    public String getNickName() {
        return "";
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void requestLogin(Function1 callback) {
        callback.invoke(Boolean.FALSE);
    }

    // IHostImageLoader: the app bundles no image loader; only the placeholder is shown.

    @Override
    public void loadImage(Context context, String url, Function1<? super String, Unit> callback, boolean isCircle) {
        Log.w(TAG, "image_loader_unavailable");
    }

    @Override
    public void loadImage(ImageView view, String url, int placeHolder, boolean isCircle, Integer cornerRadius) {
        // Some callers pass a corner size where the placeholder goes (ShortcutGuideDialog,
        // LoadingNavGameView): only a value with a resource package id names a drawable.
        if ((placeHolder >>> 24) != 0) {
            view.setImageResource(placeHolder);
        }
    }

    // IHostKeyValueStore

    @Override
    public IHostKeyValueStore createScopedKV(String id, int mode) {
        return store.createScopedKV(id, mode);
    }

    @Override
    public String[] allKeys() {
        return store.allKeys();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return store.getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    @Override
    public void removeValueForKey(String key) {
        store.removeValueForKey(key);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        store.setBoolean(key, value);
    }

    @Override
    public void setFloat(String key, float value) {
        store.setFloat(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        store.setInt(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        store.setLong(key, value);
    }

    @Override
    public void setString(String key, String value) {
        store.setString(key, value);
    }

    // IHostDialog

    @Override
    public void showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
            Function1<? super CharSequence, Unit> onPositive, boolean isCancelable, CharSequence negativeText,
            Function1<? super CharSequence, Unit> onNegative, CharSequence neutralText,
            Function1<? super CharSequence, Unit> onNeutral, String tag) {
        HostDialogImpl.INSTANCE.showAlertDialog(context, title, message, positiveText, onPositive, isCancelable,
                negativeText, onNegative, neutralText, onNeutral, tag);
    }

    @Override
    public void showPermissionDialog(Context context, DialogType type, CharSequence title, CharSequence message,
            Function1<? super Boolean, Unit> onConfirm, Function1<? super Boolean, Unit> onCancel) {
        HostDialogImpl.INSTANCE.showPermissionDialog(context, type, title, message, onConfirm, onCancel);
    }

    @Override
    public void showFullPackageDownloadDialog(Context context, String title, String message, Long time, Bundle extras,
            Function1<? super Boolean, Unit> callback) {
        HostDialogImpl.INSTANCE.showFullPackageDownloadDialog(context, title, message, time, extras, callback);
    }

    @Override
    public void showCommonDialog(Activity activity, String title, String content, boolean isCancelable, String hint,
            boolean isConfirmVisible, String confirmText, String subtitle, String secondaryText, String footer,
            Function1<? super String, Unit> onConfirm, Function0<Unit> onSecondary) {
        HostDialogImpl.INSTANCE.showCommonDialog(activity, title, content, isCancelable, hint, isConfirmVisible,
                confirmText, subtitle, secondaryText, footer, onConfirm, onSecondary);
    }

    @Override
    public void showMakerErrorDialog(Activity activity, String title, String content, boolean showRetry,
            Function0<Unit> onRetry, Function0<Unit> onExit) {
        HostDialogImpl.INSTANCE.showMakerErrorDialog(activity, title, content, showRetry, onRetry, onExit);
    }

    // IHostLoading

    @Override
    public ILoadingView generateLoadingView(Context context) {
        return new MakerLoadingView(context);
    }

    @Override
    public ILoadingView generateLoadingView(Context context, boolean isWhiteStyle) {
        return IHostLoading.DefaultImpls.generateLoadingView(this, context, isWhiteStyle);
    }

    @Override
    public Dialog showLoadingDialog(Context context, String title, String tip, String subtitle, Integer icon,
            long timeout) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        ProgressBar progress = new ProgressBar(context);
        dialog.setContentView(progress);
        dialog.show();
        // A negative timeout keeps the dialog until the caller dismisses it.
        if (timeout > 0) {
            progress.postDelayed(dialog::dismiss, timeout);
        }
        return dialog;
    }

    // IHostRouter: the host's pages are not reachable from the game process.

    @Override
    public void openGameDetailPage(Activity activity, String gameId) {
        UnavailableHostRouter.instance.openGameDetailPage(activity, gameId);
    }

    @Override
    public void startTapMiniGame(Activity activity, String gameId) {
        UnavailableHostRouter.instance.startTapMiniGame(activity, gameId);
    }

    @Override
    public void startTapUpdatePager(Activity activity) {
        UnavailableHostRouter.instance.startTapUpdatePager(activity);
    }

    @Override
    public void startAchievementPage(String appId, String source, String extra) {
        UnavailableHostRouter.instance.startAchievementPage(appId, source, extra);
    }

    @Override
    public void startTapMiniGame(Activity activity, StartMiniGameBean bean) {
        UnavailableHostRouter.instance.startTapMiniGame(activity, bean);
    }

    @Override
    public void startWebActivity(Context context, String url) {
        UnavailableHostRouter.instance.startWebActivity(context, url);
    }

    @Override
    public void openGameNavDialog(Activity activity, OpenGameNavDialogBean bean) {
        UnavailableHostRouter.instance.openGameNavDialog(activity, bean);
    }

    @Override
    public void openUploadGameLogDialog(Activity activity, OpenGameUploadLogDialogBean bean) {
        UnavailableHostRouter.instance.openUploadGameLogDialog(activity, bean);
    }

    @Override
    public void startFeedbackPage(String content) {
        UnavailableHostRouter.instance.startFeedbackPage(content);
    }

    @Override
    public void startFriendPage(Activity context, Integer friendId) {
        UnavailableHostRouter.instance.startFriendPage(context, friendId);
    }

    @Override
    public void handleFeedbackLink(Context context, String url, String title) {
        UnavailableHostRouter.instance.handleFeedbackLink(context, url, title);
    }

    // IHostTrackerLog: the analytics belong to the main process; here the events are only logged.

    @Override
    public void sendApmLos(JSONObject params, String event, boolean isRealtime) {
        Log.d(TAG, event + ":" + params);
    }

    @Override
    public void sendLog(JSONObject params) {
        Log.d(TAG, String.valueOf(params));
    }

    @Override
    public void sendApm(String event, JSONObject params) {
        Log.d(TAG, event + ":" + params);
    }

    // IDesktopShortcut

    @Override
    public ShortcutStatus checkShortcutStatus(String appId) {
        return new ShortcutStatus();
    }

    @Override
    public Object createDesktopShortcut(String appId, Continuation continuation) {
        return CreateShortcutResult.GET_REMOTE_SERVICE_ERROR;
    }

    // IBaseUI

    @Override
    public void showCoachMsg(Context context, Rect anchor, String title, Integer step, String tip) {
        Toast.makeText(context, tip == null ? title : tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNotification(Context context, Drawable icon, String title, String content, String actionText,
            Function0<?> onAction, Integer id, Integer requestCode, boolean isAutoCancel, Function0<?> onDismiss) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackBar(Context context, String message, String actionText, Function0<?> onAction) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // IHostCustomMenu and IShareProvider

    @Override
    public List<Class<? extends IMenuItem>> getCustomMenuItems(String gameType) {
        return LocalShareProvider.INSTANCE.getCustomMenuItems(gameType);
    }

    @Override
    public String generateLandingUrl(ShareType shareType, String code, String inviter, String sceneId,
            String sceneParams) {
        return LocalShareProvider.INSTANCE.generateLandingUrl(shareType, code, inviter, sceneId, sceneParams);
    }

    @Override
    public ShareLinkResult generateShareLink(String appId, ShareType shareType) {
        return LocalShareProvider.INSTANCE.generateShareLink(appId, shareType);
    }

    @Override
    public void getShareUserList(int page, Function1<? super List<ShareUserBean>, Unit> onSuccess) {
        LocalShareProvider.INSTANCE.getShareUserList(page, onSuccess);
    }

    @Override
    public void getShareableTypes(Function1<? super List<? extends ShareType>, Unit> onSuccess) {
        LocalShareProvider.INSTANCE.getShareableTypes(onSuccess);
    }

    @Override
    public void share(Context context, ShareType sharePlan, ShareContent contents, Function0<Unit> onSuccess,
            Function1<? super String, Unit> onError) {
        LocalShareProvider.INSTANCE.share(context, sharePlan, contents, onSuccess, onError);
    }

    @Override
    public void shareGameToFriends(List<ShareUserBean> selectedUsers, String contents, String shareJsonInfo,
            Function2<? super Boolean, ? super String, Unit> complete) {
        LocalShareProvider.INSTANCE.shareGameToFriends(selectedUsers, contents, shareJsonInfo, complete);
    }

    @Override
    public Dialog showMenuDialog(Activity activity, Function0<? extends IRunningGameInfo> getGameInfo,
            IIShareManager shareManager) {
        return LocalShareProvider.INSTANCE.showMenuDialog(activity, getGameInfo, shareManager);
    }

    // ILeaderboard: the host has no leaderboard page to embed.

    @Override
    public Fragment createLeaderboardFragment(Activity activity, String gameType) {
        return null;
    }

    // IBeforeExitCreator, IRecommendGameRequest, IOnlineBattleControllerCreator

    @Override
    public IBeforeExitController createBeforeExitController(Activity host, Function0 getGameInfo, Function0 exitGame) {
        return new BeforeExitController(host, getGameInfo, exitGame);
    }

    @Override
    public void requestRecommendGame(String tapAppId, Function3 callback) {
        callback.invoke(Boolean.FALSE, "recommend_unavailable", null);
    }

    @Override
    public IOnlineBattleController createOnlineBattleController(Function0 getGameInfo) {
        return new OnlineBattleController(getGameInfo);
    }

    // IHostSettingsManager: no host settings reach the game process; each lookup keeps its fallback.

    @Override
    public int getIntFromSetting(String key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public long getLongFromSetting(String key, long defaultValue) {
        return defaultValue;
    }

    @Override
    public String getStringFromSetting(String key, String defaultValue) {
        return defaultValue;
    }

    // IHostPermissionRequester: a permission not yet held is refused, as there is no page here to ask.

    @Override
    public boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions(Context context, String[] permissions, Function1 callback) {
        callback.invoke(checkPermissions(context, permissions));
    }

    // IGameSystemPower

    @Override
    public void restartGame(String appId, String reason) {
        Activity activity = current.get();
        Log.i(TAG, "restart_game:" + appId + ":" + reason);
        if (activity != null) {
            activity.recreate();
        }
    }

    /** The play time is over: the game ends once the player has read why. */
    @Override
    public void showAntiAdditionDialog(String appId, String reason) {
        Activity activity = current.get();
        if (activity == null) {
            shutdownGame(appId, reason);
            return;
        }
        Function0<Unit> exit = () -> {
            shutdownGame(appId, reason);
            return Unit.INSTANCE;
        };
        HostDialogImpl.INSTANCE.showMakerErrorDialog(activity, activity.getString(R.string.ig_maker_exit_game),
                reason == null ? "" : reason, false, exit, exit);
    }

    @Override
    public void shutdownGame(String appId, String reason) {
        Activity activity = current.get();
        Log.i(TAG, "shutdown_game:" + appId + ":" + reason);
        if (activity != null) {
            activity.finishAndRemoveTask();
        }
    }

    // IGameDebugLogHelperGetter: one helper per game type and game, the SCE engine's own for "sce".

    @Override
    public synchronized IGameDebugLogHelper getOrCreateGameDebugLogHelper(Context context, String gameType,
            String appId) {
        String key = gameType + "/" + appId;
        IGameDebugLogHelper helper = debugLogHelpers.get(key);
        if (helper == null) {
            helper = "sce".equals(gameType) ? new SceGameDebugHelper(context, gameType, appId)
                    : new CommonGameLogHelper(context, gameType, appId);
            debugLogHelpers.put(key, helper);
        }
        return helper;
    }

    // Application.ActivityLifecycleCallbacks: keeps the resumed activity for the power actions.

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
