/*
 * Shows an in-game menu dialog with an optional row of share platforms above a row of toolbar
 * function items. onCreateView inflates the layout, keeps the share container and records a drawer
 * exposure. onCreate then builds the toolbar items and either waits for the share provider's
 * callback to fill the share items or builds the rows at once. Each row is a horizontal
 * RecyclerView whose adapter is installed on the main coroutine scope. Share content is generated
 * on demand and cached per ShareType, and dismiss disposes the toolbar items.
 */
package com.taptap.instantgame.capability.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.instantgame.capability.dependency.menu.IMenuDialog
import com.taptap.instantgame.capability.dependency.menu.IMenuItem
import com.taptap.instantgame.capability.dependency.menu.MenuPanelItemBean
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.share.GameEnvType
import com.taptap.instantgame.capability.dependency.share.IIShareManager
import com.taptap.instantgame.capability.dependency.share.ShareContent
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType
import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.dependency.share.ShareUtils
import com.taptap.instantgame.capability.openapis.R
import com.taptap.instantgame.capability.ui.GameBaseDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ThemisSdkUtils

/**
 * getGameInfo is invoked again at several points (toolbar filtering, share content generation),
 * while gameInfo and gameStartType hold the values read once at construction.
 */
internal class MenuDialog constructor(
  private val activity: Activity,
  val getGameInfo: () -> IRunningGameInfo,
  private var shareManager: IIShareManager? = null
) : GameBaseDialog(activity), IMenuDialog {

  private val mainScope: CoroutineScope = ThemisSdkUtils.createMainScope()

  /**
   * Set only when shareItems is non-empty, so it stays null for a dialog without a share row.
   */
  private var recyclerView: RecyclerView? = null

  /**
   * Snapshot used for exposure tracking and copied into socialShareHelper on its first access.
   */
  var gameInfo: IRunningGameInfo? = getGameInfo.invoke()

  /**
   * socialShareHelper copies this once, lazily, and each ToolbarHelper copies it when
   * initShareItem runs, so changes after those points are not seen by them.
   */
  var shareDrawerTriggerType: ShareDrawerTriggerType = ShareDrawerTriggerType.USER_TRIGGER

  // 游戏启动类型
  private val gameStartType: String? = getGameInfo.invoke().gameStartType

  // 是否需要显示分享元素
  private var showShare: Boolean = if(getGameInfo.invoke().gameType == "game_tool") false else shareManager?.isShowShare ?: true

  /**
   * Filled only from the share provider's callback in onCreate.
   */
  private var shareItems = arrayListOf<MenuPanelItemBean>()
  /**
   * Filled by initToolbarItem and disposed item by item in dismiss.
   */
  private var toolBarItems = arrayListOf<MenuPanelItemBean>()
  /**
   * Built on first access, which is when the first adapter is installed; a null dialog
   * gameStartType keeps the helper's own value.
   */
  private val socialShareHelper by lazy {
    SocialShareHelper(activity).apply {
      gameInfo = this@MenuDialog.gameInfo
      shareDrawerTriggerType = this@MenuDialog.shareDrawerTriggerType
      gameStartType = this@MenuDialog.gameStartType ?: gameStartType
      dialog = this@MenuDialog
      shareManager = this@MenuDialog.shareManager
    }
  }

  /**
   * Read once on first access in exposeShare, so a later rotation does not change the tracked
   * value.
   */
  private val isLandscape by lazy {
    context.resources.configuration.orientation ==
      Configuration.ORIENTATION_LANDSCAPE
  }
  /**
   * Holds one generated ShareContent per ShareType, so each type is generated at most once per
   * dialog.
   */
  private var shareContentMap = hashMapOf<ShareType, ShareContent>()


  /**
   * Must be assigned here before onCreate adds to it, otherwise the lateinit access throws.
   */
  private lateinit var shareContainer: FrameLayout

  @SuppressLint("InflateParams")
  override fun onCreateView(): View {
    val view =
      LayoutInflater.from(context).inflate(R.layout.ig_layout_menu_dialog, null, false)
    // The non-null assertion throws if the layout lacks this id.
    shareContainer = view.findViewById<FrameLayout>(R.id.fl_share_container)!!
    exposeShare()
    return view
  }

  /**
   * With share items the column is title, share row and divider. The toolbar row is always added
   * last.
   */
  private fun createShareView(context: Context): ViewGroup {
    val container = LinearLayout(context)
    container.orientation = LinearLayout.VERTICAL
    if (shareItems.isNotEmpty()) {
      // add share title
      val shareTitleView = AppCompatTextView(ContextThemeWrapper(context, R.style.heading_14_b))
      shareTitleView.text = context.getString(com.taptap.lite.R.string.ig_share_title)
      shareTitleView.setLines(1)
      shareTitleView.ellipsize = TextUtils.TruncateAt.END
      shareTitleView.minHeight = dp2px(28f)
      shareTitleView.gravity = Gravity.CENTER_VERTICAL
      shareTitleView.setTextColor(ContextCompat.getColor(context, R.color.ig_text_limit_dark))
      container.addView(
        shareTitleView,
        FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
          leftMargin = dp2px(16f)
          rightMargin = dp2px(16f)
        }
      )
      val shareRv = RecyclerView(context)
      shareRv.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
      initShareItem(shareRv, shareItems)
      container.addView(shareRv)
      recyclerView = shareRv
      // add divider
      val lineLayout = FrameLayout(context)
      lineLayout.setPadding(0, dp2px(12f), 0, dp2px(0f))
      val line = View(context)
      line.setBackgroundColor(ContextCompat.getColor(context, R.color.ig_v3_common_gray_02))
      lineLayout.addView(
        line,
        FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          dp2px(0.5f)
        ).apply {
          leftMargin = dp2px(16f)
          rightMargin = dp2px(16f)
        }
      )
      container.addView(lineLayout)
    }
    val toolBarRv = RecyclerView(context)
    toolBarRv.layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // Keeps the toolbar row 82dp tall even when no toolbar items pass the filter.
    toolBarRv.minimumHeight = dp2px(82f)
    initShareItem(toolBarRv, toolBarItems)
    container.addView(toolBarRv)
    return container
  }

  /**
   * Adding 0.5 before toInt rounds to nearest, e.g. 0.5dp at density 3 gives 1.5 + 0.5 = 2px. With
   * no display metrics the scale is 0 and every result is 0.
   */
  private fun dp2px(dpValue: Float): Int {
    val scale = context.resources?.displayMetrics?.density ?: 0f
    return (dpValue * scale + 0.5f).toInt()
  }

  override fun close() {
    // Dialog.cancel ends in dismiss, so the toolbar items are disposed on this path too.
    cancel()
  }

  override fun dismiss() {
    // Only ToolbarFuncBean entries own an item to dispose; a null item is skipped.
    toolBarItems.forEach {
      if (it is MenuPanelItemBean.ToolbarFuncBean) {
        it.item?.dispose()
      }
    }
    super.dismiss()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Toolbar items must exist before createShareView builds the toolbar row.
    initToolbarItem()
    if (showShare && ShareUtils.getShareProvider() != null) {
      // The view is added only when this callback runs; an empty type list leaves shareItems
      // empty, so only the toolbar row appears.
      ShareUtils.getShareProvider()?.getShareableTypes { types ->
        shareItems.addAll(types.map { MenuPanelItemBean.PlatformShareBean(it) })
        shareContainer.addView(createShareView(context))
      }
    } else {
      // With sharing hidden or no provider, shareItems stays empty and only the toolbar row is
      // built.
      shareContainer.addView(createShareView(context))
    }
  }

  private fun exposeShare() {
    // Any exception from tracking is swallowed so dialog creation continues; nothing is tracked
    // when tapAppId is null.
    runCatching {
      gameInfo?.tapAppId?.let {
        ShareTracker.INSTANCE.trackShareDrawerExposure(
          it, gameInfo?.appId ?: "", shareDrawerTriggerType, gameInfo?.sessionId ?: "",
          gameStartType, if (gameInfo?.isDevelop == true) GameEnvType.DEVELOP else GameEnvType.RELEASE,
          isLandscape, gameInfo?.gameType
        )
      }
    }
  }

  /**
   * Each class from the custom menu is instantiated by reflection and kept only if shouldShow
   * accepts the current game info.
   */
  private fun initToolbarItem() {
    val items = mutableListOf<IMenuItem>()

    //加载工具栏
    ShareUtils.getCustomMenu()?.getCustomMenuItems(this.getGameInfo.invoke().gameType)?.forEach { clazz ->
      (clazz.newInstance() as IMenuItem).let { item ->
        if (item.shouldShow(getGameInfo.invoke())) {
          items.add(item)
        }
      }
    }

    // sortBy is stable, so items with equal positionOrder keep the provider's order.
    items.sortBy { it.positionOrder }

    items.forEach {
      toolBarItems.add(MenuPanelItemBean.ToolbarFuncBean(it))
    }
  }

  /**
   * The adapter and layout manager are set when the coroutine runs on the main scope, not during
   * this call. Every row shares socialShareHelper but gets its own ToolbarHelper.
   */
  private fun initShareItem(recyclerView: RecyclerView, data: List<MenuPanelItemBean>) {
    mainScope.launch {
      val context = this@MenuDialog.context
      recyclerView.adapter = GameShareAdapter(
        context,
        data,
        ::getOrGenerateShareContent
      ).apply {
        socialShareHelper = this@MenuDialog.socialShareHelper
        toolbarHelper = (
          ToolbarHelper(
            activity ?: context, getGameInfo
          ).apply {
            setShareDrawerTriggerType(this@MenuDialog.shareDrawerTriggerType)
            setGameStartType(this@MenuDialog.gameStartType)
            setDialog(this@MenuDialog)
          }
        )
      }
      recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      recyclerView.run {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Spacing between items is 4dp converted through dp2px.
        addItemDecoration(TapShareItemDecoration(context, dp2px(4f)))
      }
    }
  }

  /**
   * Returns the cached content for the type if present. Otherwise it builds one from fresh game
   * info, with null ids and icon as empty strings and a missing name replaced by the default name
   * string, then caches it. A second call for the same type returns the first result.
   */
  private suspend fun getOrGenerateShareContent(type: ShareType): ShareContent {
    return shareContentMap.getOrElse(type) {
      getGameInfo.invoke().run {
        val appId = appId ?: ""
        val sessionId = sessionId ?: ""
        // isDevelop true maps to DEVELOP, anything else to RELEASE.
        val gameEnv = if (isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
        val tapAppId = tapAppId ?: ""
        val gameIcon = gameIcon ?: ""

        socialShareHelper.generateShareContent(
          type,
          tapAppId,
          gameName ?: context.getString(com.taptap.lite.R.string.ig_default_game_name),
          gameIcon,
          null,
          appId,
          sessionId,
          gameEnv
        ).also {
          shareContentMap[type] = it
        }
      }
    }
  }
}
