/*
 * Maps the game process's capability callbacks to local pieces: a multi-process MMKV root store
 * for key-value calls, singletons for dialogs, routing, sharing and menus, Toasts for UI notices,
 * and the main-process proxy for account, analytics and shortcuts. The constructor registers this
 * object for activity lifecycle events, and the resumed and destroyed callbacks keep a weak
 * reference to the current activity that restartGame, showAntiAdditionDialog and shutdownGame
 * read. Permission requests bind TapPermissionService, then ask for each missing permission in
 * turn through raw binder transactions, each answer re-entering ask with the next index. Debug log
 * helpers are cached per game type and app id under the object's monitor.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptionsBuilder;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;
import com.tapsdk.tapad.internal.runtime.image.ImageSource;
import com.taptap.infra.widgets.permission.TapPermissionService;
import com.taptap.instantgame.capability.ICreateShortcutCallback;
import com.taptap.instantgame.capability.ILoginCallback;
import com.taptap.instantgame.capability.MainProcessServiceProxy;
import com.taptap.instantgame.capability.beforeexit.BeforeExitController;
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult;
import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean;
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBean;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONObject;

/**
 * The game process's host side for the capability helpers (GameEngineDependencyInit): each part goes
 * to the app's own piece for it (the MMKV store, HostDialogImpl, UnavailableHostRouter,
 * LocalShareProvider, the ad SDK's image loader, the permission page) or to the interface's default.
 * What only the main process has (the home app's signed-in account, its analytics, shortcut pinning)
 * goes over the main-process link that HostPorts.install binds (MainProcessServiceProxy, answered by
 * LiteMainProcessService); before that link is up, the account answers as not signed in.
 */
public final class LiteCapabilityDependency implements IGameCapabilityDependency,
        Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LiteCapability";
    /**
     * Written as the interface token at the start of each permission transaction in ask; it must
     * match the descriptor the permission service expects.
     */
    private static final String PERMISSION_SERVICE = "com.taptap.widgets.permission.IPermissionService";

    /**
     * Application context, so holding it for this object's life keeps no activity alive; ask
     * unbinds through it, matching the application context that requestPermissions binds with.
     */
    private final Context context;
    /** The same root store that the deferred KV step gives KVUtils, so keys stay where they were. */
    private final IHostKeyValueStore store;
    /**
     * Cache keyed "gameType/appId"; it is read and written only inside the synchronized
     * getOrCreateGameDebugLogHelper.
     */
    private final Map<String, IGameDebugLogHelper> debugLogHelpers = new HashMap<>();
    /** The game activity last resumed, which the power actions act on. */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public LiteCapabilityDependency(Context context) {
        // A passed activity is reduced to its application context here, so it is not retained.
        this.context = context.getApplicationContext();
        // Multi-process mode lets every process that opens the same id share one store, so values
        // written here stay visible outside the game process.
        this.store = new MmkvKeyValueStore(MMKV.mmkvWithID("nsh-game-".concat("root"), MMKV.MULTI_PROCESS_MODE));
        // Lifecycle callbacks are registered only when the application context is an Application;
        // otherwise current stays empty and the power actions find no activity to act on.
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
        }
    }

    // IHostUserInfo: the home app's signed-in account, over the main-process link.

    @Override
    public String getAvatar() {
        return MainProcessServiceProxy.INSTANCE.getUserAvatar();
    }

    @Override
    public String getNickName() {
        return MainProcessServiceProxy.INSTANCE.getUserNickName();
    }

    @Override
    public boolean isLogin() {
        // The link answers the login state as text; only exactly "true" counts, so null, an empty
        // answer or any other text reads as signed out.
        return "true".equals(MainProcessServiceProxy.INSTANCE.getClientLoginState());
    }

    /** The home app signs in on its own page; the link answers whether its account is signed in. */
    @Override
    public void requestLogin(Function1 callback) {
        // A null binder means the main-process link is not bound yet, so the answer is false at
        // once instead of a call through a proxy with nothing behind it.
        if (MainProcessServiceProxy.INSTANCE.asBinder() == null) {
            callback.invoke(Boolean.FALSE);
            return;
        }
        // The result comes back through this stub's onLogin, and callback runs on whatever thread
        // that is called on; nothing here posts it to the main thread.
        MainProcessServiceProxy.INSTANCE.taptapLogin(new ILoginCallback.Stub() {
            @Override
            public void onLogin(boolean success) {
                callback.invoke(success);
            }
        });
    }

    // IHostImageLoader: the app's image loader (the ad SDK's ImageLoader). Images are shown as
    // they come: the loader neither rounds nor clips them.

    /** The callback gets the image as a file in the cache, which is what its callers decode. */
    @Override
    public void loadImage(Context context, String url, Function1<? super String, Unit> callback, boolean isCircle) {
        // Default options with no size or placeholder; the lambda gets the decoded bitmap, or null
        // and an error.
        ImageLoader.load(context, ImageSource.fromUrl(url), new ImageLoadOptions(new ImageLoadOptionsBuilder()), (task, bitmap, error) -> {
            // A failed load is only logged; callback is not invoked in that case.
            if (bitmap == null) {
                Log.w(TAG, "image_load_failed:" + error);
                return;
            }
            // The file name is the url's hashCode in hex, so the same url always maps to the same
            // file and a later load overwrites it; a hash of 255, for example, gives
            // "host-images/ff.png".
            File file = new File(context.getCacheDir(), "host-images/" + Integer.toHexString(url.hashCode()) + ".png");
            // Creates the host-images directory on first use; the result is not checked because an
            // existing directory also returns false.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.w(TAG, "image_cache_failed", e);
                return;
            }
            // Only a fully written file reaches the callback; a write error returns before this
            // line.
            callback.invoke(file.getPath());
        });
    }

    @Override
    public void loadImage(ImageView view, String url, int placeHolder, boolean isCircle, Integer cornerRadius) {
        ImageLoadOptionsBuilder options = new ImageLoadOptionsBuilder();
        // Some callers pass a corner size where the placeholder goes (ShortcutGuideDialog,
        // LoadingNavGameView): only a value with a resource package id names a drawable.
        if ((placeHolder >>> 24) != 0) {
            options.placeholderRes = placeHolder;
        }
        // Decodes for the view's current size; before the view is laid out, both values are 0.
        options.widthPx = view.getWidth();
        options.heightPx = view.getHeight();
        // With a null listener, nothing here learns whether the load succeeded.
        ImageLoader.load(view, ImageSource.fromUrl(url), new ImageLoadOptions(options), null);
    }

    // IHostKeyValueStore

    @Override
    public IHostKeyValueStore createScopedKV(String id, int mode) {
        // This and every key-value call below forward unchanged to the single root store built in
        // the constructor.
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
        // Each dialog call passes all its arguments unchanged to the HostDialogImpl singleton.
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
        // The plain overload builds the app's own MakerLoadingView.
        return new MakerLoadingView(context);
    }

    @Override
    public ILoadingView generateLoadingView(Context context, boolean isWhiteStyle) {
        // The white-style overload takes the Kotlin interface default instead, so it does not go
        // through MakerLoadingView.
        return IHostLoading.DefaultImpls.generateLoadingView(this, context, isWhiteStyle);
    }

    /**
     * Only the title and timeout are used; tip, subtitle and icon are not shown, and the content
     * is a bare spinner.
     */
    @Override
    public Dialog showLoadingDialog(Context context, String title, String tip, String subtitle, Integer icon,
            long timeout) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        // Back and outside taps cannot close the dialog; only the caller or the timeout does.
        dialog.setCancelable(false);
        ProgressBar progress = new ProgressBar(context);
        dialog.setContentView(progress);
        dialog.show();
        // A negative timeout keeps the dialog until the caller dismisses it.
        if (timeout > 0) {
            // The delayed dismiss is posted through the spinner view, so a timeout of 3000 closes
            // it after three seconds; zero also leaves it open.
            progress.postDelayed(dialog::dismiss, timeout);
        }
        return dialog;
    }

    // IHostRouter: the host's pages are not reachable from the game process.

    @Override
    public void openGameDetailPage(Activity activity, String gameId) {
        // Every router call goes to the shared UnavailableHostRouter instance with its arguments
        // unchanged.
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

    // IHostTrackerLog: the home app's analytics, over the main-process link (it keeps them until
    // the link is up).

    @Override
    public void sendApmLos(JSONObject params, String event, boolean isRealtime) {
        // isRealtime is not passed on: every APM log goes over with false. The JSON travels as
        // text, and String.valueOf turns a null params into "null".
        MainProcessServiceProxy.INSTANCE.sendApmLogs(String.valueOf(params), event, false);
    }

    @Override
    public void sendLog(JSONObject params) {
        // The same string form is used here, so a null params is sent as "null".
        MainProcessServiceProxy.INSTANCE.sendLog(String.valueOf(params));
    }

    @Override
    public void sendApm(String event, JSONObject params) {
        MainProcessServiceProxy.INSTANCE.sendApmLog(event, String.valueOf(params));
    }

    // IDesktopShortcut: the main process pins the game's shortcut.

    @Override
    public ShortcutStatus checkShortcutStatus(String appId) {
        // With no link, answers GET_REMOTE_SERVICE_ERROR with all four flags false instead of
        // calling through.
        if (MainProcessServiceProxy.INSTANCE.asBinder() == null) {
            return new ShortcutStatus(ShortcutStatusResultCode.GET_REMOTE_SERVICE_ERROR, false, false, false, false);
        }
        // The main process answers with a string that ShortcutStatus parses back into a status.
        return ShortcutStatus.Companion.fromString(MainProcessServiceProxy.INSTANCE.checkShortCutStatus(appId));
    }

    @Override
    public Object createDesktopShortcut(String appId, Continuation continuation) {
        // Returning a plain value completes the suspend call without suspending.
        if (MainProcessServiceProxy.INSTANCE.asBinder() == null) {
            return CreateShortcutResult.GET_REMOTE_SERVICE_ERROR;
        }
        // Wraps the caller's continuation so the binder callback can resume it once; intercepted
        // makes that resume go through the caller's dispatcher.
        SafeContinuation<Object> result = new SafeContinuation<>(IntrinsicsKt.intercepted(continuation));
        MainProcessServiceProxy.INSTANCE.createShortCut(appId, new ICreateShortcutCallback.Stub() {
            @Override
            public void onResult(int code) {
                // Resumes with the mapped result code; SafeContinuation takes the first resume as
                // the result and throws on a second.
                result.resumeWith(CreateShortcutResult.Companion.fromValue(code));
            }
        });
        // If onResult has already run, this returns that result; otherwise it returns
        // COROUTINE_SUSPENDED and the coroutine continues when onResult resumes it.
        return result.getOrThrow();
    }

    // IBaseUI

    @Override
    public void showCoachMsg(Context context, Rect anchor, String title, Integer step, String tip) {
        // Each UI notice becomes a short Toast; here it shows the tip if given, else the title,
        // and anchor and step are not used.
        Toast.makeText(context, tip == null ? title : tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNotification(Context context, Drawable icon, String title, String content, String actionText,
            Function0<?> onAction, Integer id, Integer requestCode, boolean isAutoCancel, Function0<?> onDismiss) {
        // Only content is shown; icon, ids and action text are not used, so neither onAction nor
        // onDismiss runs.
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackBar(Context context, String message, String actionText, Function0<?> onAction) {
        // The action text and onAction are dropped; only the message appears.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // IHostCustomMenu and IShareProvider

    @Override
    public List<Class<? extends IMenuItem>> getCustomMenuItems(String gameType) {
        // Menu and share calls forward to LocalShareProvider with their arguments unchanged.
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
        // Callers get null, so there is no fragment to add.
        return null;
    }

    // IBeforeExitCreator, IRecommendGameRequest, IOnlineBattleControllerCreator

    @Override
    public IBeforeExitController createBeforeExitController(Activity host, Function0 getGameInfo, Function0 exitGame) {
        // Each call builds a fresh controller over the given activity and callbacks; nothing is
        // kept here.
        return new BeforeExitController(host, getGameInfo, exitGame);
    }

    @Override
    public void requestRecommendGame(String tapAppId, Function3 callback) {
        // Answers at once on the caller's thread with failure, the reason "recommend_unavailable"
        // and no data.
        callback.invoke(Boolean.FALSE, "recommend_unavailable", null);
    }

    @Override
    public IOnlineBattleController createOnlineBattleController(Function0 getGameInfo) {
        return new OnlineBattleController(getGameInfo);
    }

    // IHostSettingsManager: the app keeps no host settings (the main-process link's settings
    // binder has no calls), so each lookup keeps its fallback.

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

    // IHostPermissionRequester: a permission not yet held is asked for on the app's permission page
    // (PermissionAct, through TapPermissionService in the main process), one at a time.

    @Override
    public boolean checkPermissions(Context context, String[] permissions) {
        // All permissions must be held: the first one missing returns false, and an empty array
        // returns true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions(Context context, String[] permissions, Function1 callback) {
        // Only permissions not yet held are requested: asking for camera and microphone with
        // camera held leaves just microphone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, including for an empty array, the answer is true without
        // binding the service.
        if (missing.isEmpty()) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        // Binds from the application context, so the binding does not depend on the caller's
        // activity staying alive.
        Context app = context.getApplicationContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The chain starts with index 0 once connected; connection callbacks arrive on the
                // main thread, so the first ask runs there.
                ask(service, this, missing, 0, callback);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // If binding fails the answer is false at once, and onServiceConnected never runs.
        if (!app.bindService(new Intent(app, TapPermissionService.class), connection, Context.BIND_AUTO_CREATE)) {
            callback.invoke(Boolean.FALSE);
        }
    }

    /** Asks for missing[index] and, once granted, for the next; the first refusal ends the request. */
    private void ask(IBinder service, ServiceConnection connection, List<String> missing, int index, Function1 callback) {
        // Past the last permission means every one was granted; with two missing, for example,
        // this is reached when index is 2, and the binding is released before answering true.
        if (index == missing.size()) {
            context.unbindService(connection);
            callback.invoke(Boolean.TRUE);
            return;
        }
        // Each step gets its own answer binder whose callback re-enters ask, so the next
        // permission is requested only after the previous one is answered.
        PermissionAnswer answer = new PermissionAnswer(granted -> {
            if (granted) {
                ask(service, connection, missing, index + 1, callback);
            } else {
                context.unbindService(connection);
                callback.invoke(Boolean.FALSE);
            }
        });
        // Both parcels come from the pool and go back to it in finally, whether the call worked or
        // not.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Written in this order: token, permission name, then the answer binder to call back.
            // The receiving side must read them in the same order.
            data.writeInterfaceToken(PERMISSION_SERVICE);
            data.writeString(missing.get(index));
            data.writeStrongBinder(answer);
            // Code 1 with flags 0 is a blocking call; readException rethrows an exception the
            // remote side wrote into the reply.
            service.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            context.unbindService(connection);
            callback.invoke(Boolean.FALSE);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** The permission page's answer (IPermissionCallback), delivered on the main thread. */
    private static final class PermissionAnswer extends Binder implements IPermissionCallback {
        /**
         * Receives true for granted; it is run only from the main-thread post in onResult.
         */
        private final java.util.function.Consumer<Boolean> onAnswer;
        private final Handler main = new Handler(Looper.getMainLooper());

        PermissionAnswer(java.util.function.Consumer<Boolean> onAnswer) {
            this.onAnswer = onAnswer;
            // attachInterface makes queryLocalInterface return this object for DESCRIPTOR, so a
            // caller in the same process can call onResult directly without a transaction.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onResult(boolean granted) {
            // Incoming transactions run on a binder thread; posting to the main looper makes each
            // later ask step, and its callback, run on the main thread.
            main.post(() -> onAnswer.accept(granted));
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes, such as the standard interface and ping transactions, fall through to
            // Binder's own handling.
            if (code != TRANSACTION_ON_RESULT) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws if the token does not match. The answer is an int where any
            // non-zero value means granted: 1 is true and 0 is false.
            data.enforceInterface(DESCRIPTOR);
            onResult(data.readInt() != 0);
            return true;
        }
    }

    // IGameSystemPower

    @Override
    public void restartGame(String appId, String reason) {
        // Acts on the last resumed activity; if it is gone or none was ever resumed, only the log
        // line is left.
        Activity activity = current.get();
        Log.i(TAG, "restart_game:" + appId + ":" + reason);
        if (activity != null) {
            // recreate rebuilds the activity in place, which is what restarting the game means
            // here.
            activity.recreate();
        }
    }

    /** The play time is over: the game ends once the player has read why. */
    @Override
    public void showAntiAdditionDialog(String appId, String reason) {
        Activity activity = current.get();
        // With no activity to show the dialog on, the game ends straight away.
        if (activity == null) {
            shutdownGame(appId, reason);
            return;
        }
        // The same exit action is used for both dialog callbacks, so either choice ends the game.
        Function0<Unit> exit = () -> {
            shutdownGame(appId, reason);
            return Unit.INSTANCE;
        };
        // The false flag hides retry; a null reason is shown as empty text.
        HostDialogImpl.INSTANCE.showMakerErrorDialog(activity, activity.getString(R.string.ig_maker_exit_game),
                reason == null ? "" : reason, false, exit, exit);
    }

    @Override
    public void shutdownGame(String appId, String reason) {
        Activity activity = current.get();
        Log.i(TAG, "shutdown_game:" + appId + ":" + reason);
        if (activity != null) {
            // finishAndRemoveTask also removes the task from the recent-apps list.
            activity.finishAndRemoveTask();
        }
    }

    // IGameDebugLogHelperGetter: one helper per game type and game, the SCE engine's own for "sce".

    @Override
    public synchronized IGameDebugLogHelper getOrCreateGameDebugLogHelper(Context context, String gameType,
            String appId) {
        // The key joins type and id with "/", so "sce" and "123" give "sce/123"; a null part
        // becomes "null" in the key.
        String key = gameType + "/" + appId;
        IGameDebugLogHelper helper = debugLogHelpers.get(key);
        // Each helper is built once per key and reused, keeping the context it was first created
        // with.
        if (helper == null) {
            // Only exactly "sce" picks SceGameDebugHelper; any other type, null included, gets
            // CommonGameLogHelper.
            helper = "sce".equals(gameType) ? new SceGameDebugHelper(context, gameType, appId)
                    : new CommonGameLogHelper(context, gameType, appId);
            debugLogHelpers.put(key, helper);
        }
        return helper;
    }

    // Application.ActivityLifecycleCallbacks: keeps the resumed activity for the power actions.

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, so the most recently resumed activity is kept even
        // after it pauses.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the kept one, so destroying an older activity
        // leaves the current reference alone.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /**
     * The remaining lifecycle events are not needed to track the current activity, so they do
     * nothing.
     */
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
