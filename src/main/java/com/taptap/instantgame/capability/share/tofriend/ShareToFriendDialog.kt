/*
 * Bottom-sheet dialog for sharing a running game: it shows a row of share channels and a row of
 * friends, and when friends are selected it swaps the channel row for a message box whose send
 * button pushes the game link to them through ShareUtils.shareProvider. The dialog is its own
 * Lifecycle and ViewModelStore owner, so onCreate creates the ViewModel, sets the registry to
 * RESUMED and starts collectors in lifecycleScope, while the dismiss listener sets DESTROYED and
 * clears the store. Share content is built once per ShareType by getOrGenerateShareContent and
 * cached in shareContentMap. Each send, click or exposure also reports a tracking event built from
 * the current game info.
 */
package com.taptap.instantgame.capability.share.tofriend

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.instantgame.capability.dependency.menu.IMenuDialog
import com.taptap.instantgame.capability.dependency.menu.MenuPanelItemBean
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.share.GameEnvType
import com.taptap.instantgame.capability.dependency.share.ShareContent
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType
import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.dependency.share.ShareUtils
import com.taptap.instantgame.capability.dependency.ui.utils.KeyboardMonitor
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.instantgame.capability.openapis.TapShare
import com.taptap.instantgame.capability.openapis.achievement.extensions.gone
import com.taptap.instantgame.capability.openapis.achievement.extensions.isVisible
import com.taptap.instantgame.capability.openapis.achievement.extensions.toPx
import com.taptap.instantgame.capability.openapis.achievement.extensions.visible
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutShareToFriendDialogBinding
import com.taptap.instantgame.capability.share.FriendItemsAdapter
import com.taptap.instantgame.capability.share.GameShareAdapter
import com.taptap.instantgame.capability.share.ShareLog
import com.taptap.instantgame.capability.share.ShareMangerDelegate
import com.taptap.instantgame.capability.share.ShareToFriendsDialogTracker
import com.taptap.instantgame.capability.share.ShareTracker
import com.taptap.instantgame.capability.share.SocialShareHelper
import com.taptap.instantgame.capability.share.TapShareItemDecoration
import com.taptap.instantgame.capability.share.ToolbarHelper
import com.taptap.instantgame.capability.ui.GameBaseDialog
import com.taptap.lite.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModelProvider
import unnamed.FastClickUtils
import androidx.lifecycle.Lifecycle
import unnamed.ShareBean
import unnamed.AuthPageStyle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * @Description: 分享给好友弹窗
 */
class ShareToFriendDialog(
    private val activity: Activity,
    private val getGameInfo: () -> IRunningGameInfo,
) : GameBaseDialog(activity), IMenuDialog, ViewModelStoreOwner {
    // 弹窗饼分享数据
    var shareBean: ShareBean? = null

    /**
     * Read when socialShareHelper is first built and again when a send completes, when its
     * tapShare receives the SHARE_FRIEND result.
     */
    var shareManager: AuthPageStyle? = null

    /**
     * Created in initFriendRecyclerView and null before onCreate, so the friend-list collector and
     * the send button reach it through safe calls.
     */
    private var friendItemsAdapter: FriendItemsAdapter? = null

    /**
     * Owner state behind lifecycleScope, so collectors started in initObservers are cancelled when
     * the dismiss listener sets DESTROYED.
     */
    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    /**
     * Returned as viewModelStore, so the ViewModel is held by this dialog rather than the activity
     * and is cleared on dismiss.
     */
    private val videoViewModelStore by lazy { ViewModelStore() }

    // 获取 viewModel 实例
    private val viewModel: ShareToFriendViewModel by lazy {
        // Built on first access, which is viewModel.initData() in onCreate, and keyed to this
        // dialog's own store, so each dialog instance gets its own ViewModel.
        val factory = ShareToFriendViewModelFactory(getGameInfo)
        ViewModelProvider(this, factory).get(ShareToFriendViewModel::class.java)
    }

    // 游戏启动类型
    private val gameStartType: String by lazy {
        // Read once from the game info and cached for the drawer exposure and the helpers, while
        // the send trackers read gameInfo.gameStartType afresh.
        getGameInfo.invoke().gameStartType
    }

    /**
     * Runs the send, more-friends and tracking coroutines on the main thread; it is not tied to
     * lifecycleRegistry, so setting DESTROYED does not cancel its jobs.
     */
    private val mainScope = MainScope()

    private val binding by lazy {
        // Inflated on first access; the init helpers and onCreateView all work on this same view
        // tree.
        IgLayoutShareToFriendDialogBinding.inflate(layoutInflater)
    }

    // 分享触发类型
    var shareDrawerTriggerType = ShareDrawerTriggerType.API_TRIGGER

    // 创建实例
    private val socialShareHelper by lazy {
        // Copies shareDrawerTriggerType, gameStartType, shareBean and shareManager on first
        // access, so those public fields must be set before the first channel list or share
        // content is built; later assignments do not reach the helper.
        SocialShareHelper(activity).apply {
            gameInfo = this@ShareToFriendDialog.getGameInfo.invoke()
            shareDrawerTriggerType = this@ShareToFriendDialog.shareDrawerTriggerType
            gameStartType = this@ShareToFriendDialog.gameStartType
            shareBean = this@ShareToFriendDialog.shareBean
            dialog = this@ShareToFriendDialog
            shareManager = ShareMangerDelegate(this@ShareToFriendDialog.shareManager)
        }
    }

    // 键盘监听
    private val keyboardMonitor = KeyboardMonitor()

    // 当前屏幕方向
    private val isLandscape: Boolean by lazy {
        // Evaluated on first access and cached, so a later rotation does not change the
        // orientation reported by the trackers.
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    //埋点上报类
    private val tracker = ShareToFriendsDialogTracker()

    // 缓存每个分享类型的内容
    private val shareContentMap = HashMap<ShareType, ShareContent>()

    /**
     * Reports that the share drawer was shown; it is skipped when tapAppId is null, missing appId
     * or sessionId become empty strings, and runCatching swallows any tracker exception so
     * onCreate carries on.
     */
    private fun exposeShare() {
        val gameInfo = getGameInfo.invoke()
        runCatching {
            gameInfo.tapAppId?.let { tapAppId ->
                val appId = gameInfo.appId ?: ""
                val sessionId = gameInfo.sessionId ?: ""
                val envType = gameInfo.run {
                    if (isDevelop) GameEnvType.DEVELOP
                    else GameEnvType.RELEASE
                }
                ShareTracker.INSTANCE.trackShareDrawerExposure(
                    tapAppId, appId,
                    shareDrawerTriggerType, sessionId,
                    gameStartType, envType, isLandscape,
                    gameInfo.gameType
                )
            }
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to the decor view when nothing has focus, because hideSoftInputFromWindow
        // needs a window token.
        val focusView = currentFocus ?: window?.decorView
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
    }

    /**
     * 初始化编辑文本
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initEditText() {
        // Shared across the listener calls of a gesture; null until the first ACTION_DOWN and
        // reset to 0f, not null, on ACTION_UP.
        var lastPositionY: Float? = null
        binding.shareToFriendEditText.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastPositionY = event.y
                }

                MotionEvent.ACTION_MOVE -> {
                    val currentY = event.y
                    val lastY = lastPositionY ?: 0f

                    // 输入框还能朝滑动方向滚动时，不让父布局拦截滑动
                    if ((lastPositionY != null &&
                                view.canScrollVertically(1) && currentY < lastY) ||
                        view.canScrollVertically(-1) && (currentY > lastY)
                    ) {
                        // Example: down at y=200, move to y=150 while text remains below the
                        // visible area, so currentY < lastY and canScrollVertically(1) is true;
                        // the bottom sheet is told not to intercept and the text scrolls instead
                        // of the sheet dragging.
                        view.parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // At either end of the text the parent may intercept again, so further
                        // dragging moves the sheet.
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }

                    // Updated on every move so the direction is measured between consecutive
                    // events rather than from the first touch.
                    lastPositionY = currentY
                }

                MotionEvent.ACTION_UP -> {
                    // Returns interception to the parent once the finger lifts.
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    lastPositionY = 0f
                }
            }
            false // 返回false，让EditText继续处理触摸事件
        }
    }

    private fun initFriendRecyclerView() {
        // Expanding the selection hides the channel row and shows the message box, collapsing does
        // the reverse, and only expansion reports a container exposure.
        friendItemsAdapter = FriendItemsAdapter(
            context = context,
            onSelectingChangedListener = { isExpand ->
                if (isExpand) {
                    binding.shareItemList.gone()
                    binding.shareToFriendContainer.visible()
                    trackSendContainerExposure()
                } else {
                    binding.shareItemList.visible()
                    binding.shareToFriendContainer.gone()
                }
            },
            onMoreUserClicked = {
                mainScope.launch {
                    // Builds or reuses the SHARE_FRIEND content first because the tracked link
                    // comes from it, then passes the same content to executeShare.
                    val shareContent =
                        this@ShareToFriendDialog.getOrGenerateShareContent(ShareType.SHARE_FRIEND)
                    trackShareMoreFriendsClick(shareContent.trackedShareLink)
                    socialShareHelper.executeShare(ShareType.SHARE_FRIEND, shareContent)
                }
            }
        )

        binding.friendItemList.apply {
            adapter = friendItemsAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            val itemDecoration = TapShareItemDecoration(
                this@ShareToFriendDialog.context,
                4.0f.toPx()
            )
            // initFriendRecyclerView runs once per onCreate, so this decoration is added once; the
            // channel row needs its own guard instead.
            addItemDecoration(itemDecoration)
        }
    }

    private fun initKeyboardMonitor(activity: Activity) {
        // Changes the soft input mode of the host activity window, not this dialog's window, and
        // starts with the keyboard hidden.
        activity.window?.apply {
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
        }

        keyboardMonitor.registerKeyboardListener(
            activity,
            needMinusNavigationBarHeight = true,
            object : KeyboardMonitor.KeyboardChangeListener {
                override fun onKeyboardChanged(isVisible: Boolean, keyboardHeight: Int) {
                    ShareLog.INSTANCE.i("shareToFriendDialog Keyboard visibility changed: $isVisible, height: $keyboardHeight")

                    // Keyboard changes while the channel row is showing are ignored, so padding
                    // only moves while the message box is in use.
                    if (!binding.shareToFriendContainer.isVisible) {
                        ShareLog.INSTANCE.i("ShareToFriendContainer is not visible, ignoring keyboard change")
                        return
                    }

                    if (isVisible) {
                        // Example: if 10.0f.toPx() gives 30 and the keyboard is 800px tall, the
                        // bottom padding becomes 830px, lifting the message box above the
                        // keyboard.
                        binding.root.setPadding(
                            0, 0, 0,
                            10.0f.toPx() + keyboardHeight
                        )
                        binding.root.requestLayout()
                        // Fully expands the sheet so the padded content, including the message
                        // box, is shown.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        // Restores the resting 24dp bottom padding once the keyboard closes.
                        binding.root.setPadding(0, 0, 0, 24.0f.toPx())
                        binding.root.requestLayout()
                    }
                }
            })

        // 弹窗关闭时注销键盘监听
        setOnDismissListener {
            // A Dialog holds one dismiss listener, so a later setOnDismissListener call would
            // replace this cleanup of the keyboard listener, lifecycle and ViewModel store.
            keyboardMonitor.unregisterKeyboardListener()
            setLifecycleState(Lifecycle.State.DESTROYED)
            videoViewModelStore.clear()
        }
    }

    private fun initObservers() {
        // Every non-empty emission rebuilds the channel adapter; an empty list leaves the row at
        // its layout-defined visibility.
        lifecycleScope.launch {
            viewModel.shareItemsStateFlow.collect { shareItems ->
                if (shareItems.isNotEmpty()) {
                    binding.shareItemList.visibility = View.VISIBLE
                    initShareItems(shareItems)
                }
            }
        }

        lifecycleScope.launch {
            viewModel.friendItemsStateFlow.collect { friendItems ->
                if (friendItems.isNotEmpty()) {
                    binding.friendItemList.visibility = View.VISIBLE
                    binding.friendBottomDivider.visibility = View.VISIBLE
                    // Relies on initFriendRecyclerView having run earlier in onCreate; with a null
                    // adapter the safe call would drop the list.
                    friendItemsAdapter?.refreshList(friendItems)
                }
            }
        }
    }

    private fun initSendButton() {
        val sendButton = binding.shareToFriendSendButton
        sendButton.setOnClickListener {
            // Taps that FastClickUtils reports as too quick are dropped, so a burst of taps sends
            // only once.
            if (FastClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            mainScope.launch {
                // With no adapter or no selection the request still goes out, with an empty friend
                // list.
                val selectFriends = friendItemsAdapter
                    ?.getSelectedUserList()
                    ?: emptyList()

                val sendMessage = binding.shareToFriendEditText.text.toString()
                val gameInfo = getGameInfo.invoke()
                val shareContent = this@ShareToFriendDialog.getOrGenerateShareContent(ShareType.SHARE_FRIEND)

                //上报埋点的好友信息
                val selectUserIdInfo = selectFriends.joinToString(",") {
                    it.id.toString()
                }
                val shareLink = shareContent.trackedShareLink
                trackSendBtnClick(sendMessage, selectUserIdInfo, shareLink)
                val shareProvider = ShareUtils.shareProvider
                // When shareProvider is null nothing is sent and complete never runs, but the
                // dialog still closes below.
                shareProvider?.shareGameToFriends(selectFriends, sendMessage,
                    shareContent.toSharingString(),
                    complete = { isSuccess, errMsg ->
                        if (isSuccess) {
                            BaseUIUtils.showToast(
                                context,
                                context.getString(R.string.ig_send_success)
                            )
                            //分享成功
                            trackSendMsgSuccess(sendMessage, selectUserIdInfo, shareLink)
                        } else {
                            trackSendMsgFailed(
                                sendMessage,
                                selectUserIdInfo,
                                shareLink,
                                errMsg
                            )
                        }
                        // 通知分享结果
                        shareManager?.let {
                            // The manager's tapShare is cast to TapShare and given the
                            // SHARE_FRIEND outcome with errMsg on both success and failure; a null
                            // manager skips this.
                            it.tapShare as TapShare?
                        }?.onShareComplete(ShareType.SHARE_FRIEND.name, isSuccess, errMsg)
                    })
                // Closes right after the request is handed over without waiting for complete, so
                // the toast and result tracking may run after the dialog is gone.
                close()
            }
        }
    }

    /**
     * 使用RecyclerView初始化共享项
     */
    private fun initShareItems(items: List<MenuPanelItemBean>) {
        // shareContentGetter lets each channel fetch cached content through
        // getOrGenerateShareContent only when it is used.
        val adapter = GameShareAdapter(
            context = context,
            items = items,
            shareContentGetter = ::getOrGenerateShareContent
        )
        adapter.socialShareHelper = socialShareHelper
        // A new ToolbarHelper is built on each emission using the dialog's current trigger type
        // and start type.
        val toolbarHelper = ToolbarHelper(
            context,
            getGameInfo
        ).apply {
            setShareDrawerTriggerType(this@ShareToFriendDialog.shareDrawerTriggerType)
            setGameStartType(this@ShareToFriendDialog.gameStartType)
            setDialog(this@ShareToFriendDialog)
        }
        adapter.toolbarHelper = toolbarHelper
        binding.shareItemList.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val itemDecoration = TapShareItemDecoration(
                this@ShareToFriendDialog.context,
                4.0f.toPx()
            )
            // Needed because this method runs on every non-empty emission; without the check
            // decorations would stack and item spacing would grow each time.
            if (itemDecorationCount == 0) addItemDecoration(itemDecoration)
        }
    }

    /**
     * @return 获取或者生成分享内容
     */
    private suspend fun getOrGenerateShareContent(shareType: ShareType): ShareContent {
        //如果缓存中有，则返回
        shareContentMap[shareType]?.let { return it }
        //缓存没有，创建并存入缓存中
        val gameInfo = getGameInfo.invoke()
        // Missing ids and icon fall back to empty strings and a missing name to the default name
        // resource, so generation never receives null for these values.
        val appId = gameInfo.appId ?: ""
        val sessionId = gameInfo.sessionId ?: ""
        val gameEnvType = if (gameInfo.isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
        val tapAppId = gameInfo.tapAppId ?: ""
        val gameIcon = gameInfo.gameIcon ?: ""
        val gameName = gameInfo.gameName ?: context.getString(R.string.ig_default_game_name)
        val shareContent = socialShareHelper.generateShareContent(
            shareType,
            tapAppId, gameName, gameIcon,
            shareBean,
            appId, sessionId, gameEnvType
        )
        //storage
        shareContentMap[shareType] = shareContent
        // Only the first call per ShareType reaches generateShareContent; later calls, the
        // tracking ones included, get this same object, so titles and links match between sending
        // and tracking.
        return shareContent
    }

    /**
     * 点击发送按键
     */
    private fun trackSendBtnClick(
        sendMsg: String,
        selectUserIdInfo: String, shareUrl: String
    ) {
        val gameInfo = getGameInfo.invoke()
        // No event is sent without tapAppId; each tracking method here returns early the same way.
        val tapAppId = gameInfo.tapAppId ?: return
        val appId = gameInfo.appId ?: ""
        val sessionId = gameInfo.sessionId ?: ""
        val envType = if (gameInfo.isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
        tracker.trackSendMsgBtnClick(
            tapAppId,
            appId,
            shareDrawerTriggerType,
            sessionId,
            gameInfo.gameStartType, envType, isLandscape,
            sendMsg, selectUserIdInfo, shareUrl, gameInfo.gameType
        )
    }

    /**
     * 发送消息成功
     */
    private fun trackSendMsgSuccess(
        sendMsg: String,
        selectUserIdInfo: String, shareUrl: String
    ) {
        // Runs in a coroutine because the content comes from the suspend getter; after a send it
        // is normally already cached.
        mainScope.launch {
            val shareContent = this@ShareToFriendDialog.getOrGenerateShareContent(ShareType.SHARE_FRIEND)
            val gameInfo = getGameInfo.invoke()
            val tapAppId = gameInfo.tapAppId ?: return@launch
            val appId = gameInfo.appId ?: ""
            val sessionId = gameInfo.sessionId ?: ""
            val envType = if (gameInfo.isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
            tracker.trackSendMsgSuccess(
                tapAppId, appId, shareDrawerTriggerType, sessionId,
                gameInfo.gameStartType, envType,
                shareContent.originalShareLink,
                shareContent.trackedShareLink,
                shareContent.title, shareContent.description,
                isLandscape,
                sendMsg, selectUserIdInfo, shareUrl, gameInfo.gameType
            )
        }
    }

    /**
     * 发送消息失败
     */
    private fun trackSendMsgFailed(
        sendMsg: String,
        selectUserIdInfo: String, shareUrl: String, errMsg: String
    ) {
        // Reads nothing from the share content, so unlike the success path it reports
        // synchronously.
        val gameInfo = getGameInfo.invoke()
        val tapAppId = gameInfo.tapAppId ?: return
        val appId = gameInfo.appId ?: ""
        val sessionId = gameInfo.sessionId ?: ""
        val envType = if (gameInfo.isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
        tracker.trackSendMsgFailed(
            tapAppId,
            appId, shareDrawerTriggerType, sessionId,
            gameInfo.gameStartType, envType, isLandscape, sendMsg, selectUserIdInfo, shareUrl, errMsg, gameInfo.gameType
        )
    }

    /**
     * 发送消息容器曝光
     */
    private fun trackSendContainerExposure() {
        // Called on every expansion of the selection, so this exposure can be reported more than
        // once per dialog.
        mainScope.launch {
            val shareContent = this@ShareToFriendDialog.getOrGenerateShareContent(ShareType.SHARE_FRIEND)
            val gameInfo = getGameInfo.invoke()
            val tapAppId = gameInfo.tapAppId ?: return@launch
            val appId = gameInfo.appId ?: ""
            val sessionId = gameInfo.sessionId ?: ""
            val envType = if (gameInfo.isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
            tracker.trackSendMsgContainerExposure(
                tapAppId, appId, shareDrawerTriggerType, sessionId,
                gameInfo.gameStartType, envType,
                shareContent.originalShareLink,
                shareContent.trackedShareLink,
                shareContent.title, shareContent.description,
                isLandscape,
                gameInfo.gameType
            )
        }
    }

    /**
     * 点击了更多好友
     */
    private fun trackShareMoreFriendsClick(shareLink: String) {
        val gameInfo = getGameInfo.invoke()
        val tapAppId = gameInfo.tapAppId ?: return
        val appId = gameInfo.appId ?: ""
        val sessionId = gameInfo.sessionId ?: ""
        val envType = if (gameInfo.isDevelop) GameEnvType.DEVELOP else GameEnvType.RELEASE
        tracker.trackShareMoreFriendsClick(
            tapAppId,
            appId,
            shareDrawerTriggerType,
            sessionId,
            gameInfo.gameStartType, envType, isLandscape, shareLink, gameInfo.gameType
        )
    }

    /**
     * cancel() leads to dismiss(), so the keyboard is hidden and the dismiss-listener cleanup
     * runs.
     */
    override fun close() {
        //关闭弹窗
        cancel()
    }

    override fun dismiss() {
        // Hides the keyboard before super.dismiss() while the window and its token are still
        // attached.
        hideKeyboard()
        super.dismiss()
    }

    /**
     * Backs the lifecycleScope used in initObservers.
     */
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override val viewModelStore: ViewModelStore get() = videoViewModelStore


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First access to viewModel creates it in this dialog's store before any collector starts.
        viewModel.initData()
        // RESUMED is set before the collectors start; setting DESTROYED on dismiss cancels them.
        setLifecycleState(Lifecycle.State.RESUMED)
        val activity = activity
        // skipCollapsed makes the sheet go straight from expanded to hidden instead of stopping at
        // the collapsed height.
        bottomSheetBehavior?.skipCollapsed = true
        // 设置编辑文本
        initEditText()

        // 初始化键盘监听器
        initKeyboardMonitor(activity)

        //初始化发送按钮
        initSendButton()

        //初始化 FriendRecycleView
        initFriendRecyclerView()

        // Runs after the views are wired, so the drawer exposure is reported once per onCreate.
        exposeShare()

        //注册回调
        initObservers()
    }

    override fun onCreateView(): View {
        // Returns the lazily inflated binding root, the same view tree that the init helpers
        // configure.
        return binding.root
    }

    private fun setLifecycleState(state: Lifecycle.State) {
        // LifecycleRegistry expects main-thread access, so this must be called from the main
        // thread.
        lifecycleRegistry.currentState = state
    }
}
