package com.taptap.instantgame.container;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.util.UUID;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import unnamed.BackPressedCallback;
import unnamed.SpClient;

/**
 * The instant-game container activity. InstantGameProcessManager hands out this class for the
 * ":instant_game" process slot and InstantGameActivity1 for ":instant_game1"; the launch metrics
 * skip an activity that was restored from saved state or is restarting. Like the H5 and SCE
 * containers it is the game's page host: its running game info comes from the launcher's extras.
 */
public class InstantGameActivity extends AppCompatActivity implements IGamePageHost {
    public boolean restored;
    public boolean restarting;
    // Names this activity instance: the first instance to report a session's launch claims it.
    public final String instanceKey = UUID.randomUUID().toString();
    // Reports this process slot's game to InstantGameMainService and gives the slot up when asked.
    public final SpClient spClient = new SpClient(this);
    // Back on the task's root asks before the game is left; leaving keeps the game's process.
    public final BeforeExitGuideManager beforeExitGuide = new BeforeExitGuideManager(this, this::getRunningGameInfo,
            () -> {
                moveTaskToBack(false);
                return Unit.INSTANCE;
            }, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system recreated the activity, not a fresh launch.
        restored = savedInstanceState != null;
        spClient.bind(getIntent());
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public Rect getMenuButtonBoundingRect() {
        // This container draws no capsule menu of its own.
        return new Rect();
    }

    /**
     * The game as the launcher described it in the start extras (LaunchGameCoroutine's instant
     * branch); the version comes from the mini-app info it passes along.
     */
    @Override
    public IRunningGameInfo getRunningGameInfo() {
        TapMiniAppInfo miniAppInfo = getIntent().getParcelableExtra("mini_app_info");
        String sessionId = getIntent().getStringExtra("session_id");
        String startScene = getIntent().getStringExtra("startScene");
        Integer versionId = miniAppInfo != null ? miniAppInfo.getVersionId() : null;
        GameInfo info = new GameInfo(
                getIntent().getStringExtra("tap_app_id"), getIntent().getStringExtra("appId"), "instant", false,
                getIntent().getStringExtra("gameIcon"), getIntent().getStringExtra("gameName"),
                sessionId != null ? sessionId : "", startScene != null ? startScene : "unknown", null,
                versionId != null ? versionId : 0, 0, getIntent().getBooleanExtra("is_develop", false),
                getIntent().getBooleanExtra("is_auto_test", false), getIntent().getBooleanExtra("debuggable", false),
                "", null, null, false, true, false, getIntent().getStringExtra("game_nav_data"), null);
        info.setLevel(getIntent().getBooleanExtra("isWorkshopLevel", false));
        return info;
    }

    @Override
    public void handleDeveloperTipView(View view, boolean isOpen) {
        // No developer layer is drawn over the game view here.
    }

    /**
     * The second process slot: same container, its own manifest entry and process.
     */
    public static final class InstantGameActivity1 extends InstantGameActivity {
    }
}
