/*
 * Shows a bottom-sheet guide that invites the player to add the running game as a desktop shortcut
 * or to exit. onCreate expands the sheet, reports the show to ShortcutGuideTracker, builds the
 * views and records the show time in ShortcutGuideHistoryUtil under the game's tapAppId. initViews
 * connects the close, exit and add buttons to the companion handlers, and each handler dismisses
 * the dialog. It also splits the sheet width between the two lower buttons and fits the title to
 * the orientation. The exit handler calls the exitGame callback, and the add handler creates the
 * shortcut on a coroutine and tracks the result.
 */
package com.taptap.instantgame.capability.beforeexit.shortcut

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.openapis.R
import com.taptap.instantgame.capability.openapis.achievement.extensions.gone
import com.taptap.instantgame.capability.openapis.achievement.extensions.toPx
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutShortcutGuideDialogBinding
import com.taptap.instantgame.capability.ui.GameBaseDialog
import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult
import unnamed.LogChannel
import unnamed.ThemisSdkUtils
import unnamed.dp
import kotlinx.coroutines.launch

class ShortcutGuideDialog(
    private val activity: Activity,
    private val getGameInfo: () -> IRunningGameInfo,
    private val exitGame: () -> Unit
) : GameBaseDialog(activity) {

    /**
     * Every tracker event reads game data through the same getGameInfo lambda, so the values come
     * from the time of each event.
     */
    private val tracker = ShortcutGuideTracker(getGameInfo)

    /**
     * The binding is inflated lazily on first access, which is onCreateView, so the views exist
     * before onCreate calls initViews.
     */
    private val binding by lazy {
        IgLayoutShortcutGuideDialogBinding.inflate(layoutInflater)
    }

    override fun onCreateView(): View {
        TapLogger.logi(TAG, "onCreateView")
        return binding.root
    }

    /**
     * Orientation is read once, on first use, so a later rotation does not change the title limits
     * or the padding.
     */
    private val isLandscape: Boolean by lazy {
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private val screenHeight: Int by lazy {
        getDisplayScreenHeight(context)
    }

    /**
     * On API 30 and above this returns the current window bounds height, and on older versions the
     * default display's heightPixels.
     */
    private fun getDisplayScreenHeight(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics =
                context.getSystemService(WindowManager::class.java)!!.currentWindowMetrics
            val bounds = windowMetrics.bounds
            return bounds.height()
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With skipCollapsed set, the sheet skips the collapsed state when it is dragged down and
        // hides instead.
        bottomSheetBehavior?.apply {
            skipCollapsed = true
        }
        behavior.state = 3
        tracker.trackShowDialog()
        initViews()
        // The show time is written off the main thread, and a game with no tapAppId leaves no
        // history.
        runAsync {
            getGameInfo().tapAppId?.let { tapAppId ->
                ShortcutGuideHistoryUtil.addOrUpdateShownHistory(tapAppId)
            }
        }
    }

    private fun initViews() = with(binding) {
        closeBtn.setOnClickListener { onCloseClick(this@ShortcutGuideDialog, it) }
        exitGameBtn.setOnClickListener { onExitGameClick(this@ShortcutGuideDialog, it) }
        addShortcutBtn.setOnClickListener { onAddShortcutClick(this@ShortcutGuideDialog, it) }
        ImageLoaderUtils.loadImage(
            gameIconView,
            getGameInfo().gameIcon,
            18f.dp().toInt(),
            false,
            R.drawable.ig_default_game_icon
        )
        window?.findViewById<View>(com.taptap.lite.R.id.design_bottom_sheet)?.apply {
            // Split the sheet width between the two buttons once it is known
            fun handleLayoutChange() {
                // The value is null on the first pass or when the sheet width changed, and only
                // then are the buttons resized.
                val width = dialogWidth?.takeIf { it == this.width }
                if (width == null) {
                    dialogWidth = this.width
                    dialogWidth?.let {
                        // The 56f margin, after toPx, is removed and the rest is halved. For
                        // example, if it yields 168 px on a 1080 px sheet, each button gets 456
                        // px.
                        val btnWidth = (it - 56f.toPx()) / 2
                        binding.exitGameBtn.updateWidthOfView(btnWidth)
                        binding.addShortcutBtn.updateWidthOfView(btnWidth)
                    }
                }
            }
            // If the sheet is already laid out, the width is valid now. Otherwise the code waits
            // for the next layout.
            if (isLaidOut && this.isLayoutRequested.not()) {
                handleLayoutChange()
            } else {
                this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself, so this path sizes the buttons once, after
                        // the first layout only.
                        v.removeOnLayoutChangeListener(this)
                        handleLayoutChange()
                    }
                })
            }
        }
        // A null name becomes empty. The limit is 10 characters in landscape and 32 in portrait.
        var gameName = getGameInfo().gameName ?: ""
        val maxCount = if (isLandscape) 10 else 32
        titleView.maxLines = if (isLandscape) 1 else 3
        if (gameName.length > maxCount) {
            // For example, a 12-character name in landscape keeps 9 characters plus "...", 12 in
            // all.
            gameName = gameName.substring(0, maxCount - 1) + "..."
        }
        titleView.text = activity.getString(com.taptap.lite.R.string.ig_shortcut_guide_title, gameName)
        if (isLandscape) {
            binding.shortcutGuideRoot.setPadding(0, 0, 0, 8.dp().toInt())
            val contentHeight = 356.dp().toInt()
            LogChannel.d(TAG, "initViews: screenHeight = $screenHeight contentHeight = $contentHeight")
            // If the window is no taller than 356dp in landscape, the tips view is hidden so the
            // rest of the content can fit.
            if (screenHeight <= contentHeight) {
                binding.titleTipsView.gone()
            }
        }
    }

    /**
     * This holds the last sheet width used for sizing, and handleLayoutChange compares against it.
     */
    private var dialogWidth: Int? = null

    /**
     * The params are set again so the view requests a new layout with the new width.
     */
    private fun View.updateWidthOfView(width: Int) {
        val layoutParams = this.layoutParams
        layoutParams.width = width
        this.layoutParams = layoutParams
    }

    companion object {

        private const val TAG = "ShortcutGuideDialog"

        private fun onCloseClick(self: ShortcutGuideDialog, v: View) {
            self.dismiss()
        }

        private fun onExitGameClick(self: ShortcutGuideDialog, v: View) {
            self.tracker.trackClickExitGame()
            self.exitGame()
            self.dismiss()
        }

        private fun onAddShortcutClick(self: ShortcutGuideDialog, v: View) {
            self.tracker.trackClickAddShortcut()
            // The dialog closes before shortcut creation starts. A game with a null appId creates
            // nothing and tracks no result.
            self.dismiss()
            ThemisSdkUtils.createMainScope().launch {
                self.getGameInfo().appId?.let { appId ->
                    val result = DesktopShortcutUtil.INSTANCE.createShortcut(appId) as CreateShortcutResult
                    self.tracker.trackAddShortcutResult(result)
                }
            }
        }
    }
}
