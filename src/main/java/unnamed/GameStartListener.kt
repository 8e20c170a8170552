/*
 * Handles the result of starting a game handle. A failure is logged, shown as an error and passed
 * to the page listeners. A success on a live activity marks the game started and attaches the game
 * view to the game container. It then moves the common layer view into the platform layer and
 * starts play with a GameLoadListener. The launch statistic is reported at most once, guarded by
 * loadingFlag.
 */
package unnamed

import android.view.ViewGroup
import android.widget.Toast
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.container.InstantGameActivity
import com.u3d.webglhost.runtime.TJGameHandle
import com.u3d.webglhost.runtime.listener.OnTJHandleSimpleListener

/**
 * Game start listener that handles success/failure callbacks.
 *
 */
class GameStartListener(private val activity: InstantGameActivity, private val gameHandle: TJGameHandle) : OnTJHandleSimpleListener {
    /**
     * The failure path never sets gameStarted. The code and message are forwarded unchanged to the
     * page listeners after the error is shown.
     */
    override fun onFailure(i: Int, s: String?) {
        ContainerLog.containerLogger.e("InstantGameActivity",
            "start game fail, game url " + activity.gameUrl2 + ", code: " + i + ", msg: " + s)
        InstantGameActivity.showError(activity, "start game fail, code: $i, msg: $s")
        activity.pageListeners.onStartGameFailed(i, s)
    }

    override fun onSuccess() {
        // The start can complete after the activity began finishing. Returning here keeps a
        // finishing or destroyed activity from having views attached or play started.
        if (activity.isFinishing || activity.isDestroyed) {
            ContainerLog.containerLogger.w("InstantGameActivity",
                "drop gameHandle.start onSuccess after activity finishing/destroyed")
            return
        }
        ErrorFactory.markStage(activity, "start game success")
        // This is set before the attached-view check, so gameStarted stays true even when the
        // method returns early below.
        activity.gameStarted = true
        val gameView = gameHandle.gameView
        val parent = gameView.parent
        // An Android view can have only one parent, and addView on an attached view throws.
        // Returning here also skips play and onStartGameSuccess.
        if (parent != null) {
            if (activity.isDebuggable) {
                Toast.makeText(activity, "gameView is already attached", Toast.LENGTH_LONG).show()
            }
            ContainerLog.containerLogger.w(
                "gameView is already attached, curParentView equal to container:" +
                    (parent == activity.contentLayout.gameContainer))
            return
        }
        gameView.setOnTouchListener(SwipeTouchListener(activity, 0))
        activity.contentLayout.gameContainer.addView(gameView)

        val layer = activity.routeLazy.value.getCommonLayerView()
        (layer.parent as? ViewGroup)?.removeView(layer)
        activity.gameHandle?.addViewToPlatformLayer(layer)

        gameView.requestFocus()
        ErrorFactory.markStage(activity, "playGame start")
        activity.gameHandle?.play(GameLoadListener(activity, 0))
        activity.pageListeners.onStartGameSuccess()
        // loadingFlag makes the FRAME_INIT_END report fire at most once per activity, even if
        // onSuccess runs again.
        if (!activity.loadingFlag) {
            activity.loadingFlag = true
            InstantGamePerformanceStatistics.INSTANCE.reportGameLaunch(activity, LaunchOption.FRAME_INIT_END)
        }
    }
}
