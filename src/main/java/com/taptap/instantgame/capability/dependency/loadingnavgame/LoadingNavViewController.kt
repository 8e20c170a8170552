/*
 * Shows a LoadingNavGameView at the bottom of the activity's decor view whenever the manager's
 * recommendGameInfoFlow emits a bean, and removes it when the flow emits null. The controller is
 * its own LifecycleOwner, driven by init, onResume and onDestroy. The flow is collected only while
 * that lifecycle is at least STARTED, so init and then onResume must both run before a bar can
 * appear. Taps are tracked, routed to a game detail page or a mini game launch, reported to the
 * manager, and then the activity is finished.
 */
package com.taptap.instantgame.capability.dependency.loadingnavgame

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.gson.Gson
import com.taptap.instantgame.capability.dependency.bean.FromGameInfo
import com.taptap.instantgame.capability.dependency.bean.MiniGameNavData
import com.taptap.instantgame.capability.dependency.bean.StartMiniGameBean
import com.taptap.instantgame.capability.dependency.beforeexit.RecommendGameInfoBean
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import java.util.UUID
import kotlinx.coroutines.launch
import unnamed.ContainerLog
import unnamed.dp

class LoadingNavViewController(
  private val loadingNavManager: LoadingNavGameManager, private val activity: Activity
) : LifecycleOwner {
  /**
   * Null when the decor view is not a FrameLayout; the bar is then never added or removed.
   */
  private val decorView: FrameLayout? by lazy {
    activity.window.decorView as? FrameLayout
  }

  private val gson = Gson()


  private var loadingBarView: LoadingNavGameView? = null

  /**
   * Width last applied by refreshView; null until the first refresh.
   */
  private var barWidth: Int? = null

  /**
   * Created on first use with the manager's track params and the loading-nav trigger type.
   */
  private val tracker: GameInterLinkTracker by lazy {
    GameInterLinkTracker(
      loadingNavManager.gameInfoTrackParams, TRIGGER_TYPE_LOADING_NAV
    )
  }

  private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }

  override val lifecycle: Lifecycle
    get() = lifecycleRegistry

  /**
   * The bean is bound only when the view is first created. Later calls reuse that view and only
   * attach it if it has no parent.
   */
  private fun addNavGameBar(bean: RecommendGameInfoBean, width: Int) {
    if (loadingBarView == null) {
      loadingBarView = LoadingNavGameView(activity).apply {
        updateView(bean, itemClickListener = {
          tracker.trackGameItemClick(bean.tapAppId)
          bean.tapAppId?.let {
            openGameDetailPage(it)
          }
        }, launchGameClick = {
          tracker.trackLaunchBtnClick(bean.tapAppId, bean.miniAppId)
          launchMiniGame(bean.miniAppId)
        })
      }
    }
    if (loadingBarView?.parent == null) {
      ContainerLog.log.i(TAG, "add view ${loadingBarView?.hashCode()}")
      val params = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        bottomMargin = 28.dp().toInt()
      }
      decorView?.addView(loadingBarView, params)
    }
  }

  /**
   * Starts the chosen mini game with a fresh random id and the "game_nav" source, passing the
   * current game as JSON origin info ("develop" or "release" from isDevelop). If the router is
   * null, nothing starts, but the manager is still notified and the activity still finishes.
   */
  private fun launchMiniGame(miniAppId: String) {
    val gameInfo = loadingNavManager.getGameInfo.invoke()
    MiniAppRouter.INSTANCE.get()?.startTapMiniGame(
      activity, StartMiniGameBean(
        miniAppId,
        UUID.randomUUID().toString(),
        "game_nav",
        "release",
        null,
        toJson(
          MiniGameNavData(
            FromGameInfo(
              gameInfo.appId,
              if (gameInfo.isDevelop) "develop" else "release",
              gameInfo.versionId,
              gameInfo.tapAppId,
              "navigate_internal"
            ),
            null
          )
        )
      )
    )
    loadingNavManager.onBarClicked()
    activity.finish()
  }

  private fun openGameDetailPage(tapAppId: String) {
    MiniAppRouter.INSTANCE.get()?.openGameDetailPage(activity, tapAppId)
    loadingNavManager.onBarClicked()
    activity.finish()
  }

  /**
   * Width is min(screen width, 600dp) minus 32dp. At density 2, a 1080px screen gives 1080 - 64 =
   * 1016, and a 2000px screen gives 1200 - 64 = 1136. If the width changed and the bar is
   * attached, only its layout params are resized; otherwise the bar is created or attached at that
   * width.
   */
  internal fun refreshView(bean: RecommendGameInfoBean): Int {
    val backgroundWidth = activity.resources.displayMetrics.widthPixels
    val maxWidth = 600.dp().toInt()
    val targetWidth = (if (backgroundWidth > maxWidth) {
      maxWidth
    } else {
      backgroundWidth
    }) - 32.dp().toInt()

    if (barWidth == null || barWidth != targetWidth) {
      val loadingBarViewInner = loadingBarView
      if (loadingBarViewInner?.parent != null) {
        (loadingBarViewInner.layoutParams as FrameLayout.LayoutParams).apply {
          width = targetWidth
        }.also { loadingBarViewInner.layoutParams = it }
      } else {
        addNavGameBar(bean, targetWidth)
      }
    } else {
      addNavGameBar(bean, targetWidth)
    }

    // Stored so the next refresh can tell whether the width changed.
    barWidth = targetWidth

    return targetWidth
  }

  /**
   * Does nothing if the bar was never created or is not attached. Otherwise it detaches the bar
   * and drops the reference, so the next non-null bean builds a new view bound to that bean.
   */
  internal fun removeNavGameBar() {
    val logger = loadingBarView
    if (logger == null) {
      ContainerLog.log.i(TAG, "hideNavGameBar loadingBarView is null")
      return
    }
    if (logger.parent == null) {
      ContainerLog.log.i(TAG, "hideNavGameBar loadingBarView is not added")
      return
    }
    decorView?.removeView(loadingBarView)
    loadingBarView = null
  }

  /**
   * The collection restarts each time the lifecycle reaches STARTED and is cancelled when it drops
   * below. Every non-null emission logs a display event and refreshes the bar.
   */
  fun init() {
    setLifecycleState(Lifecycle.State.CREATED)
    lifecycleScope.launch {
      repeatOnLifecycle(Lifecycle.State.STARTED) {
        loadingNavManager.recommendGameInfoFlow.collect {
          if (it != null) {
            tracker.trackPageDisplay()
            refreshView(it)
          } else {
            removeNavGameBar()
          }
        }
      }
    }
  }

  fun onDestroy() {
    setLifecycleState(Lifecycle.State.DESTROYED)
  }

  fun onResume() {
    setLifecycleState(Lifecycle.State.RESUMED)
  }

  /**
   * Reaching DESTROYED also detaches the bar, while lifecycleScope cancels the collection.
   */
  private fun setLifecycleState(state: Lifecycle.State) {
    lifecycleRegistry.currentState = state
    if (state === Lifecycle.State.DESTROYED) {
      removeNavGameBar()
    }
  }

  private fun toJson(data: MiniGameNavData): String {
    return gson.toJson(data)
  }

  companion object {
    private const val TRIGGER_TYPE_LOADING_NAV = "mini_app_loading"
    private const val TAG = "LoadingNavViewManager"
  }
}
