/*
 * Shows a floating capsule holding a menu button and a close button; it can be dragged within this
 * frame, hides while the game is being touched and reports its on-screen bounds. A press inside
 * the capsule goes through dispatchTouchEvent into handleMenuTouch, which either drags the capsule
 * or ends in performMenuClick. Touches elsewhere in the activity are seen by a
 * TouchInterceptCallback that wraps the window callback, and they reach handleGameTouch, which
 * hides the capsule and schedules its return. Size and configuration changes go through
 * updateOrientation and onContainerLayoutChanged, which set the capsule's margins through
 * setMenuPosition. The interceptor is installed on attach and removed on detach.
 */
package com.taptap.instantgame.capability.dependency.ui.menu

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.R
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * When showMenuButton is false, only the close icon is shown, centered, and no window interceptor
 * is installed, so auto-hide never happens.
 */
class MenuLayout @JvmOverloads constructor(
  context: Context,
  private val showMenuButton: Boolean = true
) : FrameLayout(context), IMenuView {
  /**
   * Looked up after inflation; all uses go through safe calls, so a missing id disables the
   * matching behaviour instead of throwing.
   */
  private val menuContainer: View?
  private val menuView: View?
  private val dividerView: View?
  private val closeView: View?
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Movement past this distance on either axis turns a press on the capsule into a drag.
   */
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  // Brings the menu back after it was auto-hidden by a game touch.
  private val restoreMenuRunnable = Runnable { showMenu() }
  /**
   * Last known orientation, set by configuration changes and by the aspect ratio measured in
   * onContainerLayoutChanged; resolveIsLandscape falls back to it when nothing better is known.
   */
  private var currentOrientation = resources.configuration.orientation
  /**
   * True until the user drags the capsule. While true, size changes snap it back to the default
   * top-right spot, and every updateOrientation sets it true again.
   */
  private var keepDefaultAnchor = true
  /**
   * Set by a DOWN inside the visible capsule; while set, every event goes to handleMenuTouch and
   * the window interceptor ignores the gesture.
   */
  private var trackingMenuTouch = false
  private var draggingMenu = false
  /**
   * True only between a game DOWN that hid the capsule and that gesture's UP or CANCEL, so a
   * restore is scheduled only for gestures that caused a hide.
   */
  private var autoHideTouchingGame = false
  /**
   * While true, isPointInVisibleMenu fails, so the transparent capsule does not catch touches.
   */
  private var isMenuHidden = false
  /**
   * Screen position of the press and the capsule's layout position at that moment; drag offsets
   * are added to the latter.
   */
  private var downRawX = 0f
  private var downRawY = 0f
  private var downMenuLeft = 0
  private var downMenuTop = 0
  private var menuChangeListener: IMenuChangeListener? = null
  private var menuClickListener: OnClickListener? = null
  private var closeClickListener: OnClickListener? = null
  private var touchInterceptWindow: Window? = null
  private var touchInterceptCallback: Window.Callback? = null

  /**
   * Checked both in performMenuClick and in OnClickListenerWrapper, so clearing it blocks clicks
   * from either path.
   */
  var canClick: Boolean = true

  init {
    // Inflated with attachToRoot true, so the children below are found inside this frame.
    LayoutInflater.from(context).inflate(R.layout.ig_layout_menu, this, true)
    menuContainer = findViewById(R.id.ll_menu)
    menuView = findViewById(R.id.iv_menu)
    dividerView = findViewById(R.id.rectangle)
    closeView = findViewById(R.id.iv_close)

    // Without the menu button the container shrinks to wrap the close icon alone.
    if (!showMenuButton) {
      menuView?.visibility = GONE
      dividerView?.visibility = GONE
      (menuContainer?.layoutParams as? LayoutParams)?.let {
        it.width = LayoutParams.WRAP_CONTENT
        menuContainer?.layoutParams = it
      }
      (closeView?.layoutParams as? LayoutParams)?.let {
        it.gravity = Gravity.CENTER
        closeView?.layoutParams = it
      }
    }

    // Repositions the capsule when this frame changes size; the container listener added below
    // reports the capsule's bounds on every relayout.
    addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
      onContainerLayoutChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }
    // Width is still 0 here, so this always takes the posted applyDefaultPosition path.
    updateOrientation(resources.configuration.orientation)
    menuContainer?.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
      onMenuButtonLayoutChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }
  }

  /**
   * super is never called, so child views get no touches through this path, and returning false
   * for presses outside the capsule lets them reach the views underneath. Only a DOWN can start
   * tracking; after that every event of the gesture is consumed.
   */
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    if (trackingMenuTouch) {
      return handleMenuTouch(event)
    }

    return when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        if (isPointInVisibleMenu(event.rawX, event.rawY)) {
          trackingMenuTouch = true
          handleMenuTouch(event)
        } else {
          false
        }
      }

      else -> false
    }
  }

  /**
   * Runs for every window touch before the view hierarchy sees it, so on a DOWN trackingMenuTouch
   * is not yet set; the hit test skips presses that dispatchTouchEvent will claim.
   */
  private fun handleWindowTouch(event: MotionEvent) {
    if (
      trackingMenuTouch ||
      (event.actionMasked == MotionEvent.ACTION_DOWN && isPointInVisibleMenu(event.rawX, event.rawY))
    ) {
      return
    }
    handleGameTouch(event)
  }

  /**
   * The preference is read on each event. A DOWN hides the capsule; the UP or CANCEL of that
   * gesture brings it back after RESTORE_MENU_DELAY_MS. Extra pointers arrive as POINTER_DOWN and
   * are ignored.
   */
  private fun handleGameTouch(event: MotionEvent) {
    val autoHideEnabled = CapsuleNavigationPreference.INSTANCE.isAutoHideNavigationEnabled(context)
    if (!shouldAutoHideOnGameTouch(showMenuButton, autoHideEnabled)) {
      autoHideTouchingGame = false
      return
    }

    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        autoHideTouchingGame = true
        hideMenu()
      }

      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> {
        if (autoHideTouchingGame) {
          autoHideTouchingGame = false
          scheduleShowMenu()
        }
      }
    }
  }

  /**
   * Always returns true so the rest of the gesture keeps arriving here. With slop 24, a 10px move
   * changes nothing; a 30px move starts the drag and places the capsule 30px from where it
   * started, so it does not jump by the slop.
   */
  private fun handleMenuTouch(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // A press on the capsule cancels any pending restore and makes it visible at once.
        mainHandler.removeCallbacks(restoreMenuRunnable)
        showMenu()
        downRawX = event.rawX
        downRawY = event.rawY
        downMenuLeft = menuContainer?.left ?: 0
        downMenuTop = menuContainer?.top ?: 0
        draggingMenu = false
        return true
      }

      MotionEvent.ACTION_MOVE -> {
        val deltaX = event.rawX - downRawX
        val deltaY = event.rawY - downRawY
        if (!draggingMenu && (abs(deltaX) > touchSlop || abs(deltaY) > touchSlop)) {
          draggingMenu = true
        }
        if (draggingMenu) {
          keepDefaultAnchor = false
          setMenuPosition(downMenuLeft + deltaX.toInt(), downMenuTop + deltaY.toInt())
        }
        return true
      }

      MotionEvent.ACTION_UP -> {
        // A tap counts only if no drag began and the finger lifts inside the capsule.
        if (!draggingMenu && isPointInVisibleMenu(event.rawX, event.rawY)) {
          performMenuClick(event.rawX)
        }
        finishMenuTouch()
        return true
      }

      MotionEvent.ACTION_CANCEL -> {
        finishMenuTouch()
        return true
      }
    }
    return true
  }

  /**
   * Ends the gesture and reports the new bounds after either a drag or a tap.
   */
  private fun finishMenuTouch() {
    trackingMenuTouch = false
    draggingMenu = false
    notifyMenuChanged()
  }

  /**
   * Picks a button from where the release falls inside the container. With the menu button 40px
   * wide and its right edge at 40, a release at x 30 goes to the menu listener and one at x 60
   * goes to the close listener; without a visible menu button every tap closes.
   */
  private fun performMenuClick(rawX: Float) {
    if (!canClick) {
      return
    }

    val container = menuContainer ?: return
    val location = IntArray(2)
    container.getLocationOnScreen(location)
    val xInContainer = rawX - location[0]
    val isMenuVisible = menuView?.visibility == VISIBLE
    val menuRight = menuView?.right ?: container.width / 2

    if (shouldTriggerMoreMenu(
        showMenuButton = showMenuButton,
        menuVisible = isMenuVisible,
        menuWidth = menuView?.width ?: 0,
        clickX = xInContainer,
        rightEdge = menuRight
      )
    ) {
      menuClickListener?.onClick(menuView ?: container)
    } else {
      closeClickListener?.onClick(closeView ?: container)
    }
  }

  /**
   * Screen-coordinate hit test with inclusive edges; a hidden or unmeasured capsule never matches.
   */
  private fun isPointInVisibleMenu(rawX: Float, rawY: Float): Boolean {
    val container = menuContainer ?: return false
    if (isMenuHidden || container.width == 0 || container.height == 0) {
      return false
    }
    val location = IntArray(2)
    container.getLocationOnScreen(location)
    val left = location[0]
    val top = location[1]
    return rawX >= left && rawX <= left + container.width &&
      rawY >= top && rawY <= top + container.height
  }

  /**
   * Removing first keeps at most one restore pending, so each new game gesture pushes the restore
   * back.
   */
  private fun scheduleShowMenu() {
    mainHandler.removeCallbacks(restoreMenuRunnable)
    mainHandler.postDelayed(restoreMenuRunnable, RESTORE_MENU_DELAY_MS)
  }

  /**
   * Uses alpha instead of visibility, so the layout and reported bounds stay unchanged while
   * hidden. A pending restore is cancelled even when already hidden.
   */
  private fun hideMenu() {
    val container = menuContainer ?: return
    mainHandler.removeCallbacks(restoreMenuRunnable)
    if (isMenuHidden) {
      return
    }
    isMenuHidden = true
    container.alpha = 0f
    container.isEnabled = false
    container.isClickable = false
  }

  private fun showMenu() {
    val container = menuContainer ?: return
    isMenuHidden = false
    container.alpha = 1f
    container.isEnabled = true
    container.isClickable = true
  }

  /**
   * Clamps the requested spot into a band: left from 32dp in landscape or 12dp in portrait up to
   * 12dp short of the right edge, top from the default top down to 24dp above the bottom. At
   * density 2, a 1080px-wide frame and a 160px capsule give a left range of 24 to 896.
   */
  private fun setMenuPosition(left: Int, top: Int) {
    val container = menuContainer ?: return
    val params = container.layoutParams as? LayoutParams
      ?: LayoutParams(container.width, container.height)
    val isLandscape = isLandscapeLayout()
    val minLeft = if (isLandscape) dp2px(32f) else dp2px(12f)
    val minTop = getDefaultTop(isLandscape)
    val maxLeft = width - container.width - dp2px(12f)
    val maxTop = height - container.height - dp2px(24f)
    val targetLeft = clamp(left, minLeft, maxLeft)
    val targetTop = clamp(top, minTop, maxTop)

    // Skipping unchanged params avoids a needless layout request.
    if (
      params.gravity == (Gravity.TOP or Gravity.START) &&
      params.leftMargin == targetLeft &&
      params.topMargin == targetTop &&
      params.rightMargin == 0 &&
      params.bottomMargin == 0
    ) {
      return
    }

    // Pinning TOP|START and zeroing right and bottom margins makes the left and top margins
    // absolute offsets from the frame's top-left.
    params.gravity = Gravity.TOP or Gravity.START
    params.leftMargin = targetLeft
    params.topMargin = targetTop
    params.rightMargin = 0
    params.bottomMargin = 0
    container.layoutParams = params
  }

  // Falls back to the lower bound when the available range is empty.
  private fun clamp(value: Int, min: Int, max: Int): Int {
    // A frame narrower than the capsule plus margins, e.g. min 24 and max 10, returns 24.
    if (max < min) {
      return min
    }
    return value.coerceIn(min, max)
  }

  /**
   * Rounds half up: 12dp at density 2.625 is 31.5, plus 0.5 gives 32px. Without a context it
   * returns 0.
   */
  private fun dp2px(dp: Float): Int {
    val density = context?.resources?.displayMetrics?.density ?: 0f
    return (dp * density + 0.5f).toInt()
  }

  /**
   * Places the capsule at the right edge of the allowed band and the default top. It does nothing
   * until both sizes are known; the layout listener or the posted call retries later.
   */
  private fun applyDefaultPosition() {
    val container = menuContainer ?: return
    if (width == 0 || container.width == 0) {
      return
    }
    setMenuPosition(width - container.width - dp2px(12f), getDefaultTop())
  }

  /**
   * Re-applies the current margins through the clamp so a dragged capsule stays inside a resized
   * frame.
   */
  private fun clampCurrentMenuPosition() {
    val container = menuContainer ?: return
    if (width == 0 || height == 0 || container.width == 0 || container.height == 0) {
      return
    }
    val params = container.layoutParams as? LayoutParams ?: return
    setMenuPosition(params.leftMargin, params.topMargin)
  }

  /**
   * Changes only the top margin, so it works before sizes are known.
   */
  private fun syncDefaultTopMargin(isLandscape: Boolean) {
    val container = menuContainer ?: return
    val params = container.layoutParams as? LayoutParams ?: return
    val defaultTop = getDefaultTop(isLandscape)
    if (params.topMargin == defaultTop) {
      return
    }
    params.topMargin = defaultTop
    container.layoutParams = params
  }

  /**
   * Cancels any gesture and pending restore, shows the capsule and discards a dragged position. An
   * undefined orientation falls back to the measured layout.
   */
  private fun updateOrientation(nextOrientation: Int) {
    currentOrientation = nextOrientation
    trackingMenuTouch = false
    draggingMenu = false
    autoHideTouchingGame = false
    keepDefaultAnchor = true
    mainHandler.removeCallbacks(restoreMenuRunnable)
    showMenu()
    val isLandscape = nextOrientation == Configuration.ORIENTATION_LANDSCAPE ||
      (nextOrientation == Configuration.ORIENTATION_UNDEFINED && isLandscapeLayout())
    syncDefaultTopMargin(isLandscape)
    // Rotating to landscape while still measured 1080x2340 fails the size check, so positioning
    // waits for a posted call after relayout.
    val hasMenuSize = width > 0 && height > 0 && (menuContainer?.width ?: 0) > 0
    val viewSizeMatchesOrientation = width != height &&
      ((width > height) == isLandscape)
    if (hasMenuSize && viewSizeMatchesOrientation) {
      applyDefaultPosition()
    } else {
      // The layout has not caught up with the new orientation yet.
      post(Runnable { applyDefaultPosition() })
    }
  }

  /**
   * Runs only for real size changes to a non-empty size. A wider-than-tall frame counts as
   * landscape; a square one keeps the current orientation. A flip re-anchors to the default spot,
   * otherwise a dragged position is only clamped.
   */
  private fun onContainerLayoutChanged(
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int
  ) {
    val nextWidth = right - left
    val nextHeight = bottom - top
    if (nextWidth == oldRight - oldLeft && nextHeight == oldBottom - oldTop) {
      return
    }
    if (nextWidth <= 0 || nextHeight <= 0) {
      return
    }

    val nextOrientation = when {
      nextWidth > nextHeight -> Configuration.ORIENTATION_LANDSCAPE
      nextHeight > nextWidth -> Configuration.ORIENTATION_PORTRAIT
      else -> currentOrientation
    }
    if (nextOrientation != currentOrientation) {
      currentOrientation = nextOrientation
      keepDefaultAnchor = true
    }
    if (keepDefaultAnchor) {
      applyDefaultPosition()
    } else {
      clampCurrentMenuPosition()
    }
  }

  private fun isLandscapeLayout(): Boolean {
    return resolveIsLandscape(
      width = width,
      height = height,
      configuredOrientation = resources.configuration.orientation,
      currentOrientation = currentOrientation
    )
  }

  /**
   * The default is evaluated at each call, so callers without an explicit flag use the current
   * layout.
   */
  private fun getDefaultTop(isLandscape: Boolean = isLandscapeLayout()): Int {
    return computeDefaultTopPx(
      isLandscape = isLandscape,
      statusBarHeight = getStatusBarHeight(),
      topMarginPx = dp2px(8f),
      landscapeTopPx = dp2px(20f)
    )
  }

  /**
   * Reads the platform's status bar height resource; when it is not found, 32dp is used.
   */
  private fun getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else dp2px(32f)
  }

  /**
   * Fires on every layout of the container, including each margin change during a drag.
   */
  private fun onMenuButtonLayoutChanged(
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int
  ) {
    menuChangeListener?.onChange(getMenuButtonBoundingClientRect())
  }

  private fun notifyMenuChanged() {
    menuChangeListener?.onChange(getMenuButtonBoundingClientRect())
  }

  /**
   * Passing null stops bounds reports.
   */
  override fun setMenuChangeListener(ningEngineMenuChangeListener: IMenuChangeListener?) {
    menuChangeListener = ningEngineMenuChangeListener
  }

  /**
   * Wrapped so canClick also gates clicks that reach the child view's own click listener.
   */
  override fun setOnCloseListener(onClickListener: OnClickListener) {
    closeClickListener = OnClickListenerWrapper(onClickListener)
    closeView?.setOnClickListener(closeClickListener)
  }

  override fun setOnMenuListener(onClickListener: OnClickListener) {
    menuClickListener = OnClickListenerWrapper(onClickListener)
    menuView?.setOnClickListener(menuClickListener)
  }

  /**
   * Screen bounds in dp, each value rounded on its own. At density 2, left 101px gives 51 and
   * width 101px gives 51, but right 202px gives 101, so right may differ from left plus width by
   * 1. All values are 0 without a container.
   */
  override fun getMenuButtonBoundingClientRect(): JsonObject {
    val menuLocation = IntArray(2)
    menuContainer?.getLocationOnScreen(menuLocation)
    val left = menuLocation[0]
    val top = menuLocation[1]
    val menuWidth = menuContainer?.width ?: 0
    val menuHeight = menuContainer?.height ?: 0

    return JsonObject().apply {
      addProperty("width", px2dip(context, menuWidth.toFloat()))
      addProperty("height", px2dip(context, menuHeight.toFloat()))
      addProperty("top", px2dip(context, top.toFloat()))
      addProperty("right", px2dip(context, (menuWidth + left).toFloat()))
      addProperty("bottom", px2dip(context, (top + menuHeight).toFloat()))
      addProperty("left", px2dip(context, left.toFloat()))
    }
  }

  /**
   * Same bounds in raw pixels, without rounding.
   */
  override fun getMenuButtonBoundingRect(): Rect {
    val menuLocation = IntArray(2)
    menuContainer?.getLocationOnScreen(menuLocation)
    val left = menuLocation[0]
    val top = menuLocation[1]
    val menuWidth = menuContainer?.width ?: 0
    val menuHeight = menuContainer?.height ?: 0
    return Rect(left, top, left + menuWidth, top + menuHeight)
  }

  fun px2dip(context: Context, pxValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
  }

  override fun getView(): View = this

  /**
   * Every configuration change, not only a rotation, resets the capsule to its default position.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    updateOrientation(newConfig.orientation)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Auto-hide needs the menu button, so the interceptor is installed only then.
    if (showMenuButton) {
      installTouchInterceptor()
    }
    val configuredOrientation = resources.configuration.orientation
    // An orientation change while detached gets the full update; otherwise an anchored capsule
    // only has its top margin refreshed.
    if (
      configuredOrientation != Configuration.ORIENTATION_UNDEFINED &&
      configuredOrientation != currentOrientation
    ) {
      updateOrientation(configuredOrientation)
    } else if (keepDefaultAnchor) {
      syncDefaultTopMargin(isLandscapeLayout())
    }
  }

  override fun onDetachedFromWindow() {
    // Cancels the restore and unwraps the window before detaching so neither acts on a detached
    // view.
    mainHandler.removeCallbacks(restoreMenuRunnable)
    restoreTouchInterceptor()
    super.onDetachedFromWindow()
  }

  /**
   * Does nothing when this window is already wrapped, when no window is found, or when the window
   * has no callback.
   */
  private fun installTouchInterceptor() {
    val window = context.findActivity()?.window ?: return
    if (touchInterceptWindow === window && touchInterceptCallback != null) {
      return
    }

    restoreTouchInterceptor()
    val original = window.callback ?: return
    val callback = TouchInterceptCallback(original, this)
    window.callback = callback
    touchInterceptWindow = window
    touchInterceptCallback = callback
  }

  private fun restoreTouchInterceptor() {
    val window = touchInterceptWindow
    val callback = touchInterceptCallback
    // Unwraps only if our wrapper is still the window's callback, so a wrapper installed later
    // over ours is not removed; both references are cleared either way.
    if (window != null && callback != null && window.callback === callback) {
      window.callback = (callback as TouchInterceptCallback).original
    }
    touchInterceptWindow = null
    touchInterceptCallback = null
  }

  // Wraps the activity's window callback so game touches can auto-hide the menu.
  class TouchInterceptCallback(
    val original: Window.Callback,
    menuLayout: MenuLayout
  ) : Window.Callback {
    /**
     * Held weakly so the window callback does not keep this view alive; once it is collected,
     * events pass straight through.
     */
    private val menuLayoutRef = WeakReference(menuLayout)

    /**
     * Only observes: every touch is still forwarded, and the original callback's result is
     * returned.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
      val menuLayout = menuLayoutRef.get()
      if (event != null && menuLayout != null) {
        menuLayout.handleWindowTouch(event)
      }
      return original.dispatchTouchEvent(event)
    }

    /**
     * The remaining callbacks delegate unchanged to the wrapped callback.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean = original.dispatchKeyEvent(event)
    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean = original.dispatchKeyShortcutEvent(event)
    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean = original.dispatchTrackballEvent(event)
    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean = original.dispatchGenericMotionEvent(event)
    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean =
      original.dispatchPopulateAccessibilityEvent(event)

    override fun onCreatePanelView(featureId: Int): View? = original.onCreatePanelView(featureId)
    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean = original.onCreatePanelMenu(featureId, menu)
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean =
      original.onPreparePanel(featureId, view, menu)

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean = original.onMenuOpened(featureId, menu)
    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean = original.onMenuItemSelected(featureId, item)
    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) = original.onWindowAttributesChanged(attrs)
    override fun onContentChanged() = original.onContentChanged()
    override fun onWindowFocusChanged(hasFocus: Boolean) = original.onWindowFocusChanged(hasFocus)
    override fun onAttachedToWindow() = original.onAttachedToWindow()
    override fun onDetachedFromWindow() = original.onDetachedFromWindow()
    override fun onPanelClosed(featureId: Int, menu: Menu) = original.onPanelClosed(featureId, menu)
    override fun onSearchRequested(): Boolean = original.onSearchRequested()
    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean = original.onSearchRequested(searchEvent)
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? =
      original.onWindowStartingActionMode(callback)

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? =
      original.onWindowStartingActionMode(callback, type)

    override fun onActionModeStarted(mode: ActionMode?) = original.onActionModeStarted(mode)
    override fun onActionModeFinished(mode: ActionMode?) = original.onActionModeFinished(mode)
  }

  /**
   * Inner so it reads the current canClick of the enclosing layout at click time.
   */
  inner class OnClickListenerWrapper(val listener: OnClickListener) : OnClickListener {
    override fun onClick(v: View?) {
      if (canClick) {
        listener.onClick(v)
      }
    }
  }

  companion object {
    /**
     * How long the capsule stays hidden after a game gesture ends.
     */
    private const val RESTORE_MENU_DELAY_MS = 2000L

    /**
     * Landscape uses a fixed offset; portrait adds the status bar height, with negative heights
     * treated as 0. At density 3 with a 72px status bar, 8dp gives 24 + 72 = 96.
     */
    @JvmStatic
    fun computeDefaultTopPx(
      isLandscape: Boolean,
      statusBarHeight: Int,
      topMarginPx: Int,
      landscapeTopPx: Int
    ): Int {
      if (isLandscape) {
        return landscapeTopPx
      }
      return topMarginPx + statusBarHeight.coerceAtLeast(0)
    }

    // Prefers the measured size; falls back to the configured, then the last known orientation.
    @JvmStatic
    fun resolveIsLandscape(
      width: Int,
      height: Int,
      configuredOrientation: Int,
      currentOrientation: Int
    ): Boolean {
      // A 0x0 or square frame with an undefined configured orientation returns whether the last
      // known orientation was landscape.
      if (width > 0 && height > 0 && width != height) {
        return width > height
      }
      if (
        configuredOrientation != Configuration.ORIENTATION_PORTRAIT &&
        configuredOrientation != Configuration.ORIENTATION_LANDSCAPE
      ) {
        return currentOrientation == Configuration.ORIENTATION_LANDSCAPE
      }
      return configuredOrientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun shouldAutoHideOnGameTouch(showMenuButton: Boolean, autoHideEnabled: Boolean): Boolean {
      return showMenuButton && autoHideEnabled
    }

    @JvmStatic
    fun shouldTriggerMoreMenu(
      showMenuButton: Boolean,
      menuVisible: Boolean,
      menuWidth: Int,
      clickX: Float,
      rightEdge: Int
    ): Boolean {
      return showMenuButton && menuVisible && menuWidth > 0 && clickX <= rightEdge
    }
  }
}
