/*
 * Shows a dialog before the player leaves a running game. It presents one recommended game's icon,
 * title, labels and score and offers three outcomes: exit the current game, launch the recommended
 * game, or open that game's detail page. onCreate sets the content view, sizes the window and
 * makes it immersive, binds the views and records a display event, in that order. Click handlers
 * go through two companion helpers that fix the order of navigating, dismissing and exiting or
 * backgrounding.
 */
package com.taptap.instantgame.capability.beforeexit.exitnav

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.taptap.instantgame.capability.dependency.bean.FromGameInfo
import com.taptap.instantgame.capability.dependency.bean.GameInfoTrackParams
import com.taptap.instantgame.capability.dependency.bean.MiniGameNavData
import com.taptap.instantgame.capability.dependency.bean.StartMiniGameBean
import com.taptap.instantgame.capability.dependency.beforeexit.RecommendGameInfoBean
import com.taptap.instantgame.capability.dependency.loadingnavgame.GameInterLinkTracker
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.FontTypeFaceUtils
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.dependency.utils.isNotNullAndNotEmpty
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.openapis.R
import com.taptap.instantgame.capability.openapis.achievement.extensions.gone
import com.taptap.instantgame.capability.openapis.achievement.extensions.visible
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutExitGameGuideDialogBinding
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import java.util.UUID
import unnamed.WindowParamsHelper
import unnamed.dpToPx

/**
 * 退出引导弹窗
 */
class ExitNavGuideDialog(
    private val activity: Activity,
    private val getGameInfo: () -> IRunningGameInfo,
    private val recommendGameInfoBean: RecommendGameInfoBean,
    private val exitGame: () -> Unit,
) : AppCompatDialog(activity, R.style.IgExitNavDialogTheme) {
    /**
     * Inflated lazily from the dialog's layoutInflater, so it first exists when onCreate calls
     * setContentView; initViews relies on that having happened.
     */
    private val binding: IgLayoutExitGameGuideDialogBinding by lazy {
        IgLayoutExitGameGuideDialogBinding.inflate(layoutInflater)
    }
    /**
     * Created on first use, which is the display event in onCreate, so gameInfoTrackParams is read
     * once then; later changes in the running game info never reach this tracker.
     */
    private val tracker: GameInterLinkTracker by lazy { GameInterLinkTracker(gameInfoTrackParams, TRIGGER_TYPE_EXIT_GAME_NAV) }
    /**
     * A getter, not a stored value: every read builds a new GameInfoTrackParams and calls
     * getGameInfo once per field, ten times in all.
     */
    private val gameInfoTrackParams: GameInfoTrackParams
        get() {
            return GameInfoTrackParams(
                getGameInfo().tapAppId,
                getGameInfo().appId,
                getGameInfo().gameType,
                getGameInfo().sessionId,
                getGameInfo().gameStartType,
                getGameInfo().versionName,
                getGameInfo().versionId,
                getGameInfo().isDevelop,
                getGameInfo().isAutoTest,
                getGameInfo().isDebug,
            )
        }

    private fun initViews() {
        //游戏图标
        if (recommendGameInfoBean.gameIconUrl.isNotNullAndNotEmpty()) {
            ImageLoaderUtils.loadImage(
                binding.gameIcon,
                recommendGameInfoBean.gameIconUrl,
                isRoundCorner = true,
            )
        }
        //游戏名称
        binding.gameTitle.text = recommendGameInfoBean.title
        //游戏标签
        binding.gameLabels.text = recommendGameInfoBean.labelsInfo
        //游戏评分
        if ((recommendGameInfoBean.score?.toFloatOrNull() ?: 0f) > 0f) {
            binding.gameScoreStar.visible()
            binding.gameScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            binding.gameScore.text = recommendGameInfoBean.score ?: ""
            binding.gameScore.typeface = FontTypeFaceUtils.createNumberTypeface(context)
        } else {
            binding.gameScoreStar.gone()
            binding.gameScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            binding.gameScore.text = binding.root.context.getString(com.taptap.lite.R.string.ig_dependency_game_no_score)
            binding.gameScore.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        }
        //点击事件
        binding.btnExitGame.setOnClickListener {
            // The dialog is dismissed first, then the exitGame callback from the constructor runs.
            handleExitAction({ dismiss() }, exitGame)
        }
        binding.btnPlayNow.setOnClickListener {
            // The click is tracked before navigation, so it is recorded even if nothing launches.
            tracker.trackLaunchBtnClick(recommendGameInfoBean.tapAppId, recommendGameInfoBean.miniAppId)
            // Starts the other game, closes the dialog, then moves this task back without
            // finishing the activity.
            handleNavigateAction({ launchAnotherGame() }, { dismiss() }, { activity.moveTaskToBack(false) })
        }
        binding.gameInfoContainer.setOnClickListener {
            tracker.trackGameItemClick(recommendGameInfoBean.tapAppId)
            handleNavigateAction({ openGameDetailPage() }, { dismiss() }, { activity.moveTaskToBack(false) })
        }
        //关闭按钮
        binding.closeIconView.setOnClickListener {
            dismiss()
        }
    }

    /**
     * 启动另外一款游戏
     */
    private fun launchAnotherGame() {
        // Read once so that every FromGameInfo field comes from the same snapshot.
        val info = getGameInfo()
        // When the router instance is absent the call is skipped and nothing launches, yet the
        // handler still dismisses and backgrounds the task.
        MiniAppRouter.INSTANCE.get()?.startTapMiniGame(
            activity, StartMiniGameBean(
                recommendGameInfoBean.miniAppId,
                UUID.randomUUID().toString(),
                "game_nav",
                "release",
                null,
                try {
                    // If serialization throws, or returns null, the fixed text "json convert
                    // error" is passed as the payload, so the launch is still attempted.
                    TapJson.json.toJson(
                        MiniGameNavData(
                            FromGameInfo(
                                info.appId,
                                if (info.isDevelop) "develop" else "release",
                                info.versionId, info.tapAppId, "navigate_internal"
                            ),
                            null
                        )
                    )
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error"
            )
        )
    }

    private fun openGameDetailPage() {
        // Without a tapAppId nothing opens, but the caller still dismisses and backgrounds the
        // task.
        recommendGameInfoBean.tapAppId?.let {
            MiniAppRouter.INSTANCE.get()?.openGameDetailPage(activity, it)
        }
    }

    /**
     * Makes the dialog window full screen: it requests short-edge cutout mode on API 28 and above,
     * sets the fullscreen and translucent-status flags, and hides the system bars with sticky
     * immersive mode.
     */
    private fun setImmersive(window: Window) {
        val params = window.attributes

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28 起的窗口参数设置
            WindowParamsHelper.applyCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }

        // Assigning the edited params back to the window is what hands the cutout change to it.
        window.attributes = params
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val option = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.decorView.systemUiVisibility = option
        // 0 is a fully transparent colour.
        window.navigationBarColor = 0

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * 弹窗宽度为屏幕宽度减去 60dp，最大不超过 480dp
     */
    private fun setupWindow() {
        // With no window yet, sizing is skipped.
        val window = window ?: return
        setImmersive(window)
        // Example: if 60dp is 180 px and 480dp is 1440 px, a 1080 px screen gives 900, below the
        // cap, so the width is 900; a 2000 px screen gives 1820, so it is capped at 1440.
        val expectWidth = window.context.resources.displayMetrics.widthPixels - 60.dpToPx().toInt()
        val maxWidth = 480.dpToPx().toInt()
        val width = if (expectWidth > maxWidth) {
            maxWidth
        } else {
            expectWidth
        }
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the binding and attaches it before the window is sized and the views are bound.
        setContentView(binding.root)
        setupWindow()
        initViews()
        // This is the tracker's first access, which fixes its parameters.
        tracker.trackPageDisplay()
        TapLogger.logi(TAG, "onCreate ")
    }

    companion object {
        /**
         * 常量定义
         */
        private const val TAG = "ExitNavGuideDialog"
        /**
         * Passed to every tracker event as the trigger type of this dialog.
         */
        private const val TRIGGER_TYPE_EXIT_GAME_NAV = "mini_app_quit"

        // 提取公共的动作处理逻辑
        internal fun handleExitAction(dismissDialog: () -> Unit, exitGame: () -> Unit) {
            // Dismissal comes before exitGame, so the dialog is already closed when the game
            // exits.
            dismissDialog()
            exitGame()
        }

        internal fun handleNavigateAction(
            navigate: () -> Unit,
            dismissDialog: () -> Unit,
            hideCurrentTask: () -> Unit,
        ) {
            // navigate runs first. If it throws, neither dismissal nor backgrounding happens.
            navigate()
            dismissDialog()
            hideCurrentTask()
        }
    }
}
