package com.taptap.instantgame.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.game.launcher.mode.LoaderProviderImpl;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager;
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager;
import com.taptap.instantgame.capability.dependency.load.ILoaderPage;
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IInstantGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBPageLifecycleListener;
import com.taptap.instantgame.capability.dependency.utils.ActivityExtensionsKt;
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil;
import com.taptap.instantgame.capability.openinterface.MenuButtonRectListener;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.listener.OnTJCreateHandleListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import unnamed.AuthPageStyle;
import unnamed.BackPressedCallback;
import unnamed.ContainerLayers;
import unnamed.EnterOptionsListener;
import unnamed.ErrorFactory;
import unnamed.FileHelper;
import unnamed.GameHost;
import unnamed.GameInfoParcelable;
import unnamed.GameInfoWrapper;
import unnamed.GameLayout;
import unnamed.GameLoadListener;
import unnamed.GameStartListener;
import unnamed.InstantGameActivityCompanion;
import unnamed.JsonSender;
import unnamed.LayerType;
import unnamed.LayerView;
import unnamed.LoadHolder;
import unnamed.LoadingController;
import unnamed.ContainerLog;
import unnamed.MenuChangeListenerAdapter;
import unnamed.ObjectManager;
import unnamed.PrivacyPermissionManager;
import unnamed.RuntimeBridge;
import unnamed.SceLogger;
import unnamed.ScriptResultListener;
import unnamed.SpClient;
import unnamed.SuspendStepJob;

/**
 * The instant-game container activity. InstantGameProcessManager hands out this class for the
 * ":instant_game" process slot and InstantGameActivity1 for ":instant_game1"; the launch metrics
 * skip an activity that was restored from saved state or is restarting. Like the H5 and SCE
 * containers it is the game's page host: its running game info comes from the launcher's extras.
 * The launcher's loader (LoaderProviderImpl) loads the game's package, which the WebGL host
 * (TJHost) runs in the container's layout; the game's calls reach the open APIs through the
 * cross-object bridge, whose script side is the game's.
 */
public class InstantGameActivity extends AppCompatActivity implements IGamePageHost, GameHost, ILoaderPage {
    public static final InstantGameActivityCompanion sharedPool = new InstantGameActivityCompanion();
    public boolean restored;
    public boolean restarting;
    // Names this activity instance: the first instance to report a session's launch claims it.
    public final String instanceKey = UUID.randomUUID().toString();
    // Reports this process slot's game to InstantGameMainService and gives the slot up when asked.
    public final SpClient spClient = new SpClient(this);
    public final PageListenerManager pageListeners;
    // Back on the task's root asks before the game is left; leaving keeps the game's process.
    public final BeforeExitGuideManager beforeExitGuide;
    // The game's enter options go to the engine when it starts and on each new intent.
    public final EnterOptionManager enterOptionManager = new EnterOptionManager(this, new EnterOptionsListener(this));
    public final LoaderProviderImpl loader = new LoaderProviderImpl();
    public final AuthPageStyle shareState = new AuthPageStyle();
    public GameLayout contentLayout;
    public LoadingController loadingController;
    public final Lazy<ContainerLayers> routeLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> new ContainerLayers(this, contentLayout));
    public IInstantGameLoadResult loadResult;
    public final LoadHolder loadHolder = new LoadHolder();
    public TJGameHandle gameHandle;
    // The game's objects bound to its script objects; their calls to the game run as its script.
    public ObjectManager runtime;
    public String gameUrl2;
    public boolean gameStarted;
    public boolean loadingFlag;
    public boolean isDebuggable;

    {
        try {
            pageListeners = new PageListenerManager();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        beforeExitGuide = new BeforeExitGuideManager(this, this::getRunningGameInfo, () -> {
            moveTaskToBack(false);
            return Unit.INSTANCE;
        }, pageListeners);
        pageListeners.registerListener(beforeExitGuide);
        pageListeners.registerListener(enterOptionManager);
        pageListeners.registerListener(new TapDBPageLifecycleListener(this, this::getRunningGameInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system recreated the activity, not a fresh launch.
        restored = savedInstanceState != null;
        isDebuggable = getIntent().getBooleanExtra("debuggable", false);
        // The launch's credential, which the game's signed requests carry (as the H5 and SCE
        // containers take it); a launch without one leaves them unsigned.
        String authData = getIntent().getStringExtra("auth_data");
        AuthorizeUtil.INSTANCE.init(authData != null ? authData : "");
        spClient.bind(getIntent());
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 2));
        contentLayout = new GameLayout(this);
        setContentView(contentLayout);
        contentLayout.errorView.getView().setVisibility(View.GONE);
        contentLayout.menuView.setOnCloseListener(v -> beforeExitGuide.checkToExitGame());
        loadingController = new LoadingController(this, contentLayout);
        contentLayout.loadingContainer.addView(loadingController.getLoadingView().getView());
        loadingController.showLoading(getIntent().getStringExtra("gameName"), getIntent().getStringExtra("gameIcon"));
        pageListeners.onCreate(getIntent().getExtras());
        pageListeners.onLoadStart();
        loader.loadGameInfo(this, loadingController.getLoadingView(), getIntent());
    }

    /**
     * The launcher's load answer (from its worker): the first, a loaded package, starts in the
     * WebGL host. A later one (a stored package's update check answers again) starts nothing: a
     * network answer updates the one the game runs (SuspendStepJob kind 3, on the load's scope).
     */
    @Override
    public void onLoadResultReturn(LoadedDataSource dataSource, IGameLoadResult result) {
        BuildersKt.launch(loader.scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new SuspendStepJob(result, loadHolder, dataSource, first -> {
            if (isFinishing() || isDestroyed()) {
                return Unit.INSTANCE;
            }
            loadResult = result instanceof IInstantGameLoadResult ? (IInstantGameLoadResult) result : null;
            pageListeners.onLoadEnd(result);
            if (loadResult == null || !result.isLoadSuccess() || loadResult.getLoadedGameFilePath() == null) {
                showError(this, "load game fail");
                pageListeners.onStartGameFailed(-1, "load game fail");
                return Unit.INSTANCE;
            }
            loadingController.showLoading(result.getLoadedGameName(), result.getLoadedGameIcon());
            ActivityExtensionsKt.setActivityTaskIconAndName(this, result.getLoadedGameName(), result.getLoadedGameIcon());
            TJHost.createGameHandle(this, new Bundle(), false, new OnTJCreateHandleListener() {
                @Override
                public void onSuccess(TJGameHandle handle) {
                    startGame(handle);
                }

                @Override
                public void onFailure(Throwable th) {
                    showError(InstantGameActivity.this, "create game handle fail: " + th.getMessage());
                    pageListeners.onStartGameFailed(-1, th.getMessage());
                }
            });
            return Unit.INSTANCE;
        }, null));
    }

    private void startGame(TJGameHandle handle) {
        gameHandle = handle;
        // Only this activity's destroy may end the handle it runs.
        handle.setTag(this);
        runtime = new ObjectManager(new JsonSender((js, block) -> handle.getCustomCommand().runCustomScript(js, new ScriptResultListener(block))),
                new SceLogger(5), this);
        // A game's call names the bound object's handle, the method and its JSON arguments.
        handle.getCustomCommand().setSyncCustomCommandListener(call -> RuntimeBridge.call(runtime,
                call.getLong("handle"), call.getString("method", ""), call.getString("args")));
        // A test tool's local script comes as a plain directory path.
        String path = loadResult.getLoadedGameFilePath();
        gameUrl2 = path.startsWith("/") ? "file://" + path : path;
        Bundle options = new Bundle();
        options.putString("url", gameUrl2);
        options.putString("gameId", getGameAppId());
        options.putString("versionId", String.valueOf(loadResult.getVersionId()));
        options.putString("gameType", getIntent().getStringExtra("unity_game_type"));
        options.putBoolean("enableInspector", getIntent().getBooleanExtra("inspector_enable", false));
        options.putBoolean("inspectorWaitForInspect", getIntent().getBooleanExtra("inspector_wait_enable", false));
        // The container draws its own menu and loading view.
        options.putBoolean("showMenuLayout", false);
        options.putBoolean("showLoadingLayout", false);
        handle.setGameStartOptions(options);
        handle.setOnFirstFrameRenderedListener(() -> runOnUiThread(this::onFirstFrameRendered));
        // The host asks the app's privacy gate before a privacy-guarded call of the game runs.
        handle.setPrivacyChecker(new PrivacyPermissionManager(this, buildRunningGameInfo()));
        ErrorFactory.markStage(this, "start game");
        handle.start("", new GameStartListener(this, handle));
    }

    private void onFirstFrameRendered() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        loadingController.getLoadingView().getView().setVisibility(View.GONE);
        pageListeners.onFirstFrameRendered(this);
    }

    /** Shows the container's error view over the game; the loading view goes. */
    public static void showError(InstantGameActivity activity, String message) {
        ContainerLog.containerLogger.e("InstantGameActivity", "showError: " + message);
        activity.runOnUiThread(() -> {
            activity.loadingController.getLoadingView().getView().setVisibility(View.GONE);
            activity.contentLayout.errorView.getView().setVisibility(View.VISIBLE);
        });
    }

    public String getGameAppId() {
        return getIntent().getStringExtra("appId");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pageListeners.onNewIntent(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageListeners.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageListeners.onResume();
        if (gameStarted && gameHandle != null) {
            gameHandle.play(new GameLoadListener("resume game", 1));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageListeners.onPause();
        if (gameStarted && gameHandle != null) {
            gameHandle.pause(new GameLoadListener("pause game", 1));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageListeners.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageListeners.onDestroy();
        loader.onDestroy();
        // Ends the engine's game with its handle, unless another activity runs it by now.
        TJHost.destroyGameHandle(this);
        spClient.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarting = true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Rect getMenuButtonBoundingRect() {
        return contentLayout.menuView.getMenuButtonBoundingRect();
    }

    @Override
    public JsonObject getMenuButtonBoundingClientRect() {
        return contentLayout.menuView.getMenuButtonBoundingClientRect();
    }

    @Override
    public void addMenuButtonRectListener(MenuButtonRectListener listener) {
        contentLayout.menuView.setMenuChangeListener(new MenuChangeListenerAdapter(listener));
    }

    @Override
    public void setMenuButtonRectChangeListener(MenuButtonRectListener listener) {
        contentLayout.menuView.setMenuChangeListener(listener != null ? new MenuChangeListenerAdapter(listener) : null);
    }

    @Override
    public void dismissMenu() {
        // The container opens no menu panel of its own.
    }

    @Override
    public LayerView dispatchEvent(LayerType type) {
        return routeLazy.getValue().getLayerByType(type);
    }

    @Override
    public Integer getMenuStyle() {
        return getIntent().getIntExtra("tapAppVersionCode", 0);
    }

    @Override
    public EnterOptionManager getEnterOptionManager() {
        return enterOptionManager;
    }

    @Override
    public Map getExtras2() {
        return Collections.emptyMap();
    }

    @Override
    public AuthPageStyle getLaunchSession() {
        return shareState;
    }

    @Override
    public GameInfoParcelable getNavigation() {
        return new GameInfoWrapper(buildRunningGameInfo());
    }

    @Override
    public FileHelper getToolbar() {
        return new GameFiles(gameHandle != null ? gameHandle.getUserDataPath() : "");
    }

    /**
     * The game's files as the open APIs see them: its user folder in the WebGL host (usr), a data
     * and a temporary folder in it; only paths inside these are handed back.
     */
    static final class GameFiles implements FileHelper {
        final String usr;

        GameFiles(String usr) {
            this.usr = usr;
        }

        @Override
        public String getDataDir() {
            return usr + "/data";
        }

        @Override
        public String getTargetDir() {
            return usr;
        }

        @Override
        public String getTempDir() {
            return usr + "/tmp";
        }

        @Override
        public String resolvePath(String path) {
            try {
                String real = new File(path).getCanonicalPath();
                String root = new File(usr).getCanonicalPath();
                return !usr.isEmpty() && (real.equals(root) || real.startsWith(root + File.separator)) ? real : null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Override
    public void onReportScene(int scene) {
        pageListeners.onReportScene(scene);
    }

    /** The menu's restart: the container is made again, and with it the game. */
    @Override
    public void refresh() {
        pageListeners.onRestartGame();
        ActivityCompat.recreate(this);
    }

    @Override
    public IRunningGameInfo getAppInfo() {
        return buildRunningGameInfo();
    }

    @Override
    public IRunningGameInfo getRunningGameInfo() {
        return buildRunningGameInfo();
    }

    /**
     * The game as the launcher described it in the start extras (LaunchGameCoroutine's instant
     * branch), its name, icon, package and package id as loaded once the load answered (a
     * subpackage is asked for under that id); the version comes from the mini-app info it passes
     * along.
     */
    public GameInfo buildRunningGameInfo() {
        TapMiniAppInfo miniAppInfo = getIntent().getParcelableExtra("mini_app_info");
        String sessionId = getIntent().getStringExtra("session_id");
        String startScene = getIntent().getStringExtra("startScene");
        Integer versionId = miniAppInfo != null ? miniAppInfo.getVersionId() : null;
        IInstantGameLoadResult loaded = loadResult;
        String name = loaded != null ? loaded.getLoadedGameName() : null;
        String icon = loaded != null ? loaded.getLoadedGameIcon() : null;
        String path = loaded != null ? loaded.getLoadedGameFilePath() : null;
        GameInfo info = new GameInfo(
                getIntent().getStringExtra("tap_app_id"), getGameAppId(), "instant", false,
                icon != null ? icon : getIntent().getStringExtra("gameIcon"),
                name != null ? name : getIntent().getStringExtra("gameName"),
                sessionId != null ? sessionId : "", startScene != null ? startScene : "unknown", null,
                versionId != null ? versionId : 0, loaded != null ? loaded.getPackageId() : 0, getIntent().getBooleanExtra("is_develop", false),
                getIntent().getBooleanExtra("is_auto_test", false), isDebuggable, path != null ? path : "",
                null, null, false, true, false, enterOptionManager.getGameNavDataStr(), null);
        info.setLevel(getIntent().getBooleanExtra("isWorkshopLevel", false));
        return info;
    }

    @Override
    public void handleDeveloperTipView(View view, boolean isOpen) {
        LayerView top = dispatchEvent(LayerType.TOP_LAYER);
        if (isOpen) {
            top.addLayerView(view);
        } else {
            top.removeView(view);
        }
    }

    /**
     * The second process slot: same container, its own manifest entry and process.
     */
    public static final class InstantGameActivity1 extends InstantGameActivity {
    }
}
