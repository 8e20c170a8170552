/*
 * Counts down a play-time limit on the main thread and shows the anti-addiction dialog once when
 * the limit runs out. All state is static: start sets a deadline on the elapsed-realtime clock,
 * onResume reposts for the time left, and stop clears everything.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taptap.instantgame.capability.dependency.utils.GamePowerController;

/**
 * 游戏防沉迷计时器：到时后弹出 AntiAdditionDialog.
 */
public final class GameOverTimer {

    public static final GameOverTimer INSTANCE = new GameOverTimer();

    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** SystemClock.elapsedRealtime 的目标时刻；&lt;= 0 表示未启动或已停止. */
    public static long deadlineElapsedMs = 0L;

    public static boolean gameOverFired = false;
    public static String miniAppId = "";
    public static String reason = "unknown";

    /** 开始计时。{@code reason} 透传到 AntiAdditionDialog. */
    public void start(long limitMs, String reason, String miniAppId) {
        ContainerLog.logger.d("GameOverTimer#start: ");
        gameOverFired = false;
        GameOverTimer.miniAppId = miniAppId;
        // A null reason keeps the previous reason.
        if (reason != null) GameOverTimer.reason = reason;
        // For example, starting at elapsed time 10000 with limitMs 60000 gives a deadline of
        // 70000; onResume at 40000 then reposts for 30000.
        deadlineElapsedMs = SystemClock.elapsedRealtime() + limitMs;
        scheduleAt(limitMs);
    }

    /** 回到前台：按剩余时间重 post. */
    public static void onResume() {
        if (deadlineElapsedMs <= 0L) return;
        long remaining = deadlineElapsedMs - SystemClock.elapsedRealtime();
        ContainerLog.logger.d("GameOverTimer#onResume: ");
        scheduleAt(remaining);
    }

    /** 取消整个计时，重置状态. */
    public static void stop() {
        ContainerLog.logger.d("GameOverTimer#stop: ");
        deadlineElapsedMs = 0L;
        gameOverFired = false;
        HANDLER.removeCallbacksAndMessages(null);
    }

    public static void scheduleAt(long delayMs) {
        if (gameOverFired) return;
        ContainerLog.logger.d("GameOverTimer#post: " + delayMs);
        // Removing every callback first keeps at most one post pending; a delay of zero or less,
        // such as a resume after the deadline, fires at once.
        HANDLER.removeCallbacksAndMessages(null);
        if (delayMs <= 0L) {
            onGameOver();
        } else {
            HANDLER.postDelayed(new GameTaskRunnable(4), delayMs);
        }
    }

    private static void onGameOver() {
        // The flag lets the dialog show at most once until start or stop clears it.
        if (gameOverFired) return;
        gameOverFired = true;
        ContainerLog.logger.d("GameOverTimer#onGameOver: ");
        GamePowerController.INSTANCE.showAntiAdditionDialog(reason, miniAppId);
    }
}
