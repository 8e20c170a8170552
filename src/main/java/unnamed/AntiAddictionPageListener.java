/*
 * Tracks a game page's lifecycle and enforces a play-time limit through the shared GameOverTimer.
 * onCreate and onNewIntent copy the app id, game type, limit and anti-addiction flag from the
 * launch Bundle into this listener's fields. After a successful load, onLoadEnd reads those fields
 * to start the timer. onResume forwards to the timer, onDestroy and onNewIntent stop it, and every
 * other callback falls through to the interface's default implementation.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.taptap.game.launcher.bean.ExtParams;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;

import java.util.Objects;

public final class AntiAddictionPageListener implements IPageListener {
    public String appId;
    public String gameType;
    /**
     * -1 means no limit. onLoadEnd starts the timer only for values above zero, so -1 and 0 both
     * leave it off.
     */
    public long limitTime = -1L;
    public boolean antiAddictionEnabled;

    @Override
    public final void onDestroy() {
        GameOverTimer gameOverTimer = GameOverTimer.INSTANCE;
        // Together with onNewIntent, this is one of the only two places here that stop the shared
        // timer.
        GameOverTimer.stop();
    }

    @Override
    public final void onStartGameFailed(int code, String reason) {
        IPageListener.DefaultImpls.onStartGameFailed(this, code, reason);
    }

    @Override
    public final void onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override
    public final void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override
    public final void onStop() {
        IPageListener.DefaultImpls.onStop(this);
    }

    @Override
    public final void onFirstFrameRendered(IGamePageHost iGamePageHost) {
        IPageListener.DefaultImpls.onFirstFrameRendered(this, iGamePageHost);
    }

    @Override
    public final void onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this);
    }

    @Override
    public final void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        applyBundle(bundle);
    }

    @Override
    public final void onNewIntent(Bundle bundle) {
        GameOverTimer gameOverTimer = GameOverTimer.INSTANCE;
        GameOverTimer.stop();
        // applyBundle overwrites the limit and flag only when the new Bundle carries mini_app_info
        // with an ext, so they are reset first. Without the reset, a new intent that lacks them
        // would keep the previous game's limit.
        this.limitTime = -1L;
        this.antiAddictionEnabled = false;
        applyBundle(bundle);
    }

    @Override
    public final void onResume() {
        GameOverTimer gameOverTimer = GameOverTimer.INSTANCE;
        // Resume is forwarded to the timer, but onPause is left to the interface default and does
        // not reach the timer here.
        GameOverTimer.onResume();
    }

    @Override
    public final void onPause() {
        IPageListener.DefaultImpls.onPause(this);
    }

    @Override
    public final void onLoadEnd(IGameLoadResult iGameLoadResult) {
        // A failed load starts nothing. The log line below is written on every successful load,
        // whether or not the timer then starts.
        if (iGameLoadResult.isLoadSuccess()) {
            Context appContext = AppContextHolder.appContext;
            LogChannel.instance.d("AntiAddiction", "startAntiAddictionJobIfNeed, limitTime = " + this.limitTime);
            // The timer needs anti-addiction enabled, a positive limit and a non-empty appId.
            if (this.antiAddictionEnabled && this.limitTime > 0) {
                String checkedAppId = this.appId;
                if (!(checkedAppId == null || checkedAppId.length() == 0)) {
                    GameOverTimer gameOverTimer = GameOverTimer.INSTANCE;
                    String startAppId = this.appId;
                    Objects.requireNonNull(startAppId);
                    gameOverTimer.start(this.limitTime, this.gameType, startAppId);
                }
            }
            // The background anti-addiction job (AntiAddictionTask over appContext, launched on
            // ThemisSdkUtils.createMainScope() while anti-addiction is enabled) is not in the first
            // commit: its body is unknown, so none is made up here; the time limit above stands.
        }
    }

    @Override
    public final void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    public final void applyBundle(Bundle bundle) {
        TapMiniAppInfo tapMiniAppInfo;
        ExtParams ext;
        // Bundle.getString returns null for a missing key. So appId and gameType become null when
        // the Bundle is null or lacks them, and onLoadEnd then skips the timer.
        this.appId = bundle == null ? null : bundle.getString("appId");
        this.gameType = bundle == null ? null : bundle.getString("gameType");
        // Each link in this chain stops on null. A null Bundle, a missing mini_app_info or a null
        // ext leaves limitTime and antiAddictionEnabled at their current values.
        if (!(bundle == null || (tapMiniAppInfo = (TapMiniAppInfo) bundle.getParcelable("mini_app_info")) == null || (ext = tapMiniAppInfo.getExt()) == null)) {
            this.limitTime = ext.getLimitTime();
            this.antiAddictionEnabled = ext.isAntiAddictionEnabled();
        }
    }
}
