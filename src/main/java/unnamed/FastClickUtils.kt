package unnamed

import android.os.SystemClock

/**
 * Drops a second tap that follows an accepted one within 500 ms, so one tap sends one action. The
 * window is shared by every caller.
 */
object FastClickUtils {
    private const val INTERVAL_MS = 500L

    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0 until INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
