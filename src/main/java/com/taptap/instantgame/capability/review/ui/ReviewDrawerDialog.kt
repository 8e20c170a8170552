/*
 * Shows a bottom-sheet dialog that collects a star rating and review text for the running game and
 * posts them through ReviewApi. onCreate sets up the sheet, then branches on orientation: in
 * portrait the text is edited in place and the scroll area is resized from keyboard events; in
 * landscape the field only opens LandscapeInputActivity, whose result is written back here. Rating
 * and text changes drive the submit button's alpha and the character counter, and the isCopied
 * flag, set by paste detection or by the landscape callback, goes into the request. Submission
 * runs in a main-thread scope whose children dismiss cancels. Every dismiss, including the one
 * after a successful submit, runs onCancel.
 */
package com.taptap.instantgame.capability.review.ui

import android.app.Activity
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.ui.utils.KeyboardMonitor
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.err.toErrorInfo
import com.taptap.instantgame.capability.openapis.achievement.NetworkUtil
import com.taptap.instantgame.capability.openapis.databinding.IgLayoutReviewDrawerBinding
import com.taptap.instantgame.capability.review.data.CreateReviewRequest
import com.taptap.instantgame.capability.review.data.ReviewEditorData
import com.taptap.instantgame.capability.review.network.ReviewApi
import com.taptap.instantgame.capability.review.storage.ReviewStorage
import com.taptap.instantgame.capability.review.tracker.ReviewTracker
import com.taptap.instantgame.capability.review.ui.input.LandscapeInputActivity
import com.taptap.instantgame.capability.review.ui.input.LandscapeInputConfig
import com.taptap.instantgame.capability.review.ui.widget.PasteDetector
import com.taptap.instantgame.capability.review.ui.widget.setupPasteDetection
import com.taptap.instantgame.capability.ui.GameBaseDialog
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.lite.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import unnamed.dp

/**
 * Review drawer dialog with two modes:
 * 1. Portrait mode: content is edited directly in the dialog, layout adapts to the keyboard
 * 2. Landscape mode: content is edited in LandscapeInputActivity
 *
 * Mode selection based on screen orientation:
 * - Portrait (orientation == 1): edit in the dialog
 * - Landscape (orientation == 2): use LandscapeInputActivity
 */
class ReviewDrawerDialog(
    private val activity: Activity,
    private val gameInfo: IRunningGameInfo,
    private val editorData: ReviewEditorData,
    private val initialRating: Int,
    private val fromSdk: Boolean = false,
    private val onSubmit: (success: Boolean) -> Unit,
    private val onCancel: () -> Unit
) : GameBaseDialog(activity) {

    /**
     * Inflated on first access; every view lookup and layout change in the dialog goes through
     * this single binding.
     */
    internal val binding by lazy { IgLayoutReviewDrawerBinding.inflate(layoutInflater) }
    /**
     * The tracker receives a lambda that returns gameInfo rather than the value itself.
     */
    internal val tracker = ReviewTracker { gameInfo }
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, and Dispatchers.Main lets
     * the result handlers touch views directly. dismiss cancels only the children, so the scope
     * itself stays usable.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Registered only in portrait, through setupKeyboardListener; dismiss unregisters it.
     */
    private val keyboardMonitor = KeyboardMonitor()

    // 粘贴检测
    private var pasteDetector: PasteDetector? = null
    /**
     * Set true by a detected paste and reset to false when the text is cleared. The landscape
     * callback replaces it, and submitReview sends it as the request's isCopied.
     */
    private var isCopied = false

    /**
     * Re-read from the activity configuration on every access, so later calls such as
     * updateCharacterCount follow the current orientation. If the orientation is neither portrait
     * nor landscape, both properties are false.
     */
    private val isPortrait: Boolean
        get() = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * In that case, onCreate sizes the sheet as landscape, while setupContentInput still enables
     * inline editing.
     */
    private val isLandscape: Boolean
        get() = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置 dialog 背景和软键盘模式
        window?.findViewById<View>(R.id.design_bottom_sheet)?.background = null
        // ADJUST_NOTHING stops the window from resizing for the IME. In portrait, the keyboard
        // listener resizes the keyboard spacer and the scroll view itself.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Configure BottomSheetBehavior
        behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            // Not hideable, so the sheet cannot be swiped away; it closes only through dismiss.
            isHideable = false
            skipCollapsed = false
        }

        // Prevent dismiss on touch outside
        setCanceledOnTouchOutside(false)

        tracker.trackDrawerShow(fromSdk)
        // initViews runs before the height setup below. In landscape, its updateCharacterCount
        // call reads peekHeight before it is assigned, and the later updateScrollViewHeight call
        // then overwrites that height.
        initViews()

        // Mode-specific configuration
        if (isPortrait) {
            // Turning off fit-to-contents lets the sheet use the height range set below instead of
            // wrapping its content.
            bottomSheetBehavior?.isFitToContents = false
            setupKeyboardListener() // Only needed for portrait mode
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels
            // The minimum is 70% of the display height; for a 2400 px display that gives 1680 px.
            val max = (screenHeight * 0.7f).toInt()

            // The maximum leaves 80 dp at the top; at density 3, 2400 − 240 = 2160 px.
            setDialogHeightRange(max, screenHeight - 80.dp.toInt())
        } else {
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            // Uses the shorter display side minus 20 dp. For a 2400×1080 display at density 3,
            // that is 1080 − 60 = 1020 px, used below as peek, minimum and maximum height, so the
            // sheet has one fixed size.
            val expandedHeight = Math.min(screenWidth, screenHeight) - 20.dp.toInt()
            behavior.peekHeight = expandedHeight
            // Equal minimum and maximum pin the height. The scroll view then gets the peek height
            // minus 110 dp, the same value updateCharacterCount restores while the counter is
            // hidden.
            setDialogHeightRange(expandedHeight, expandedHeight)

            // 初始滚动视图高度
            updateScrollViewHeight(behavior.peekHeight - 110.dp.toInt())
        }
    }

    override fun onCreateView(): View {
        return binding.root
    }

    /**
     * Bounds rootView between minHeight and maxHeight through its match-constraint limits, and
     * gives baseRoot a fixed height of maxHeight. Each params object is reassigned so the view
     * requests a new layout.
     */
    fun setDialogHeightRange(minHeight: Int, maxHeight: Int) {
        val params = binding.rootView.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintMinHeight = minHeight
        params.matchConstraintMaxHeight = maxHeight
        binding.rootView.layoutParams = params

        val baseParams = binding.baseRoot.layoutParams
        baseParams.height = maxHeight
        binding.baseRoot.layoutParams = baseParams
    }

    private fun initViews() {
        // Close button
        binding.closeBtn.setOnClickListener {
            showExitConfirmDialog()
        }

        // Game icon
        ImageLoaderUtils.loadImage(
            binding.gameIconView,
            gameInfo.gameIcon,
            8f.dp.toInt(),
            false,
            com.taptap.instantgame.capability.openapis.R.drawable.ig_default_game_icon
        )

        // Game name
        binding.gameNameView.text = gameInfo.gameName

        // Rating bar
        binding.ratingBar.rating = initialRating
        // Ratings outside 1–5, including 0, clear the hint text.
        updateRatingHint(initialRating)

        // Each rating change refreshes both the hint and the submit button alpha; the counter does
        // not depend on the rating.
        binding.ratingBar.setOnRatingChangeListener { rating ->
            updateRatingHint(rating)
            updateSubmitButtonState()
        }

        // Content input with mode-specific setup
        setupContentInput()
        // Sets the initial button alpha and counter state, because the text watcher reports only
        // later edits and exists only in portrait.
        updateSubmitButtonState()
        updateCharacterCount()

        // Playtime checkbox - checked by default
        binding.playtimeText.text = context.getString(
            R.string.review_playtime_checkbox,
            editorData.userApp.spent.toString()
        )
        binding.playtimeCheckbox.isChecked = true
        // The checkbox itself ignores taps, so the whole container row is the tap target. That row
        // toggles the box and swaps its background to match; its starting background comes from
        // the layout.
        binding.playtimeCheckbox.isClickable = false
        // The checked state becomes the inverse of hiddenSpent in the request.
        binding.playtimeCheckboxContainer.setOnClickListener {
            binding.playtimeCheckbox.toggle()
            binding.playtimeCheckboxContainer.setBackgroundResource(if (binding.playtimeCheckbox.isChecked) com.taptap.instantgame.capability.openapis.R.drawable.ig_widget_check_box_bg else com.taptap.instantgame.capability.openapis.R.drawable.ig_widget_check_box_unselect_bg)
        }

        // Device checkbox - checked by default
        binding.deviceText.text = context.getString(
            R.string.review_device_checkbox,
            editorData.device
        )
        binding.deviceCheckbox.isChecked = true
        // Handled the same way as the playtime row; this checked state becomes the inverse of
        // hiddenDevice.
        binding.deviceCheckbox.isClickable = false
        binding.deviceCheckboxContainer.setOnClickListener {
            binding.deviceCheckbox.toggle()
            binding.deviceCheckboxContainer.setBackgroundResource(if (binding.deviceCheckbox.isChecked) com.taptap.instantgame.capability.openapis.R.drawable.ig_widget_check_box_bg else com.taptap.instantgame.capability.openapis.R.drawable.ig_widget_check_box_unselect_bg)
        }

        // Submit button
        binding.submitButton.setOnClickListener {
            // The button is never disabled for missing input; submitReview validates and explains
            // with a toast instead.
            submitReview()
        }

        // Handle dismiss
        setOnDismissListener {
            // Runs on every dismiss, whether it comes from the exit confirmation or from a
            // successful submit.
            onCancel()
        }
    }

    /**
     * Setup content input based on mode.
     * - Portrait: Enable editing directly.
     * - Landscape: Disable editing, use LandscapeInputActivity instead.
     */
    private fun setupContentInput() {
        val contentInput = binding.contentInput

        contentInput.hint = contentInput.context.getString(R.string.review_content_hint)
        // IME_ACTION_DONE is also passed to the landscape editor through its config.
        contentInput.imeOptions = EditorInfo.IME_ACTION_DONE
        // setLineHeight exists only from API 28, so older devices keep the layout's line spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            contentInput.lineHeight = 22.dp.toInt()
        }

        if (isLandscape) {

            // Landscape: Disable direct editing, use LandscapeInputActivity
            contentInput.isFocusable = false
            contentInput.isFocusableInTouchMode = false
            // Without focus the field can never bring up a keyboard inside the dialog; a tap only
            // opens the landscape editor.
            contentInput.isClickable = true

            contentInput.setOnClickListener {
                launchLandscapeInput()
            }
        } else {
            // Portrait: Enable direct editing (embedded mode)
            // 设置粘贴检测
            pasteDetector = contentInput.setupPasteDetection(
                onPasteDetected = {
                    // 粘贴检测到，明确标记为粘贴
                    isCopied = true
                    TapLogger.logd(TAG, "Paste detected in portrait mode")
                },
                onTextCleared = {
                    // 文本被清空，重置粘贴标志
                    isCopied = false
                    TapLogger.logd(TAG, "Text cleared in portrait mode, reset isCopied to false")
                }
            )

            // Only the portrait path listens to edits; landscape edits refresh the button and
            // counter in the launch callback instead.
            contentInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateSubmitButtonState()
                    updateCharacterCount()
                }
            })
            // Defers focus and the keyboard request by 200 ms instead of running it during
            // onCreate.
            contentInput.postDelayed({
                focusAndShowKeyboard(contentInput)
            }, 200)
        }
    }

    /**
     * Launch LandscapeInputActivity for landscape mode.
     */
    private fun launchLandscapeInput() {
        // Seeds the editor with the current text, so reopening it continues the existing draft.
        val config = LandscapeInputConfig(
            title = "",
            hint = context.getString(R.string.review_content_hint),
            initialText = binding.contentInput.text.toString(),
            imeOptions = EditorInfo.IME_ACTION_DONE,
            confirmButtonText = context.getString(R.string.review_confirm)
        )

        // The current isCopied value is passed in, so a paste flag survives a round trip through
        // the editor.
        LandscapeInputActivity.launch(
            activity = activity,
            config = config,
            initialIsCopied = isCopied,
            callback = { text, isCopied ->
                if (text != null) {
                    // A null text leaves the field, flag and UI unchanged. Otherwise, setText
                    // replaces the whole content.
                    binding.contentInput.setText(text)
                    // The qualified name is needed because the lambda parameter shadows the field.
                    this@ReviewDrawerDialog.isCopied = isCopied
                    updateSubmitButtonState()
                    updateCharacterCount()
                }
            }
        )
    }

    private fun showExitConfirmDialog() {
        // Confirming dismisses the alert and then this dialog, which also runs onCancel.
        // The host's alert closes itself on either button.
        DialogUtils.showAlertDialog(
            context = activity,
            title = context.getString(R.string.review_exit_confirm_title),
            message = context.getString(R.string.review_exit_confirm_message),
            positiveText = context.getString(R.string.review_exit_confirm_exit),
            onPositive = {
                dismiss()
            },
            negativeText = context.getString(R.string.review_exit_confirm_continue),
            onNegative = {
            }
        )
    }

    /**
     * The button is bright only with non-blank text and a rating above 0. For example, "   " with
     * 4 stars gives alpha 0.5. Length over the limit does not dim it; submitReview rejects that
     * case.
     */
    private fun updateSubmitButtonState() {
        val hasContent = !binding.contentInput.text?.trim().isNullOrEmpty()
        val hasRating = binding.ratingBar.rating > 0

        // Update button alpha only, keep it always clickable
        val enabled = hasContent && hasRating
        binding.submitButton.alpha = if (enabled) 1.0f else 0.5f
    }

    /**
     * Checks run in a fixed order: rating, blank text, length, then appId and network. The first
     * failing check shows its toast and returns before the button is disabled or anything is sent.
     */
    private fun submitReview() {
        // Validate rating
        val rating = binding.ratingBar.rating
        if (rating == 0) {
            BaseUIUtils.showToast(context, context.getString(R.string.review_rating_required))
            return
        }

        // Validate content
        val content = binding.contentInput.text.toString()
        if (content.trim().isEmpty()) {
            BaseUIUtils.showToast(context, context.getString(R.string.review_content_required))
            return
        }

        // Counts untrimmed characters, so 5000 passes and 5001 is rejected, even if the extra
        // characters are spaces.
        if (content.length > MAX_CONTENT_LENGTH) {
            BaseUIUtils.showToast(context, context.getString(R.string.review_content_limit_exceeded))
            return
        }

        // A missing or empty appId is reported with the same network-error toast as having no
        // connection.
        val appId = gameInfo.appId ?: ""
        if (appId.isEmpty() || !NetworkUtil.isNetworkAvailable(context)) {
            BaseUIUtils.showToast(context, context.getString(R.string.review_network_error))
            return
        }

        val joinSpentTime = binding.playtimeCheckbox.isChecked
        val joinDevice = binding.deviceCheckbox.isChecked

        // Disabling the button blocks repeat taps while the request is in flight. Only the failure
        // path re-enables it.
        binding.submitButton.isEnabled = false

        val loading = DialogUtils.showLoadingDialog(
            context = context,
        )

        scope.launch {
            val request = CreateReviewRequest(
                contents = content,
                device = editorData.device,
                fromSdk = fromSdk,
                hiddenDevice = !joinDevice,
                hiddenSpent = !joinSpentTime,
                isCopied = isCopied,
                score = rating,
                spent = editorData.userApp.spent
            )
            // runCatching also catches the CancellationException raised when dismiss cancels this
            // job; onFailure filters it out.
            val result = runCatching {
                ReviewApi.createReview(appId, request)
            }

            // Success runs in this order: track, close the loading dialog, record the review in
            // ReviewStorage, show a 1000 ms finish bubble, dismiss (which runs onCancel), then
            // onSubmit(true).
            result.onSuccess { submitResponse ->
                tracker.trackReviewSubmit(
                    hasContent = content.isNotEmpty(), joinSpentTime, joinDevice, fromSdk, reviewId = submitResponse.idStr
                )

                loading?.dismiss()
                // 更新状态
                ReviewStorage.INSTANCE.markUserReviewed(appId)

                DialogUtils.showLoadingDialog(
                    activity,
                    type = "finish",
                    bubbleText = context.getString(R.string.review_submit_success),
                    timingToHide = 1000
                )
                dismiss()

                onSubmit(true)
            }.onFailure {
                loading?.dismiss()
                // For a cancellation, the loading dialog is still closed, but no toast is shown,
                // the button stays disabled, and onSubmit is not called.
                if (it is CancellationException) return@onFailure
                val errorInfo = it.toErrorInfo("createReview")
                // Falls back to the generic failure string when the error carries no message.
                val message = if (errorInfo.errorMsg.isNotEmpty()) {
                    errorInfo.errorMsg
                } else {
                    context.getString(R.string.review_submit_failed)
                }
                BaseUIUtils.showToast(context, message)
                binding.submitButton.isEnabled = true
                // Reports failure to the caller while the dialog stays open, so the user can
                // retry.
                onSubmit(false)
                TapLogger.loge(TAG, "Failed to submit review: ${errorInfo.errorMsg}")
            }

        }
    }

    private fun updateRatingHint(rating: Int) {
        val hint = when (rating) {
            1 -> context.getString(R.string.review_rating_hint_1_star)
            2 -> context.getString(R.string.review_rating_hint_2_star)
            3 -> context.getString(R.string.review_rating_hint_3_star)
            4 -> context.getString(R.string.review_rating_hint_4_star)
            5 -> context.getString(R.string.review_rating_hint_5_star)
            else -> ""
        }
        binding.ratingHintView.text = hint
    }

    /**
     * Update character count display and manage limit error state.
     * Shows/hides the character count based on content length.
     * Changes text color to red when exceeding the limit.
     */
    private fun updateCharacterCount() {
        // Counts every character, including whitespace, matching the length check in submitReview.
        val contentLength = binding.contentInput.text?.length ?: 0

        // The counter appears from 4991 characters and turns red from 5001, the same point at
        // which submitReview rejects the text.
        if (contentLength > CONTENT_WARNING_LENGTH) {
            // Show character count display
            binding.textNumLimitCurrent.visibility = View.VISIBLE
            binding.textNumLimitTotal.visibility = View.VISIBLE

            binding.textNumLimitCurrent.text = contentLength.toString()

            // Change color to red if exceeding limit
            val textColor = if (contentLength > MAX_CONTENT_LENGTH) {
                ContextCompat.getColor(context, com.taptap.instantgame.capability.openapis.R.color.ig_text_limit_red)
            } else {
                ContextCompat.getColor(context, com.taptap.instantgame.capability.openapis.R.color.ig_text_limit_dark)
            }
            binding.textNumLimitCurrent.setTextColor(textColor)


            // 字数展示时调整滚动视图
            if (isPortrait) {
                // 竖屏模式下增加底部边距
                updateScrollViewBottomMargin(70.dp.toInt()) // 20 + 30 + 10 + 10
            } else {
                // 横屏模式下减少滚动视图高度
                val peekHeight = behavior.peekHeight
                // Landscape takes 18 dp more from the scroll view (128 − 110) to make room for the
                // counter row.
                updateScrollViewHeight(peekHeight - 128.dp.toInt())
            }
        } else {
            // Hide character count display
            binding.textNumLimitCurrent.visibility = View.GONE
            binding.textNumLimitTotal.visibility = View.GONE

            // 当字数隐藏时恢复滚动视图高度
            if (isPortrait) {
                // 竖屏模式下恢复原有边距
                updateScrollViewBottomMargin(52.dp.toInt())
            } else {
                // 横屏模式下恢复原始高度
                val peekHeight = behavior.peekHeight
                // Restores the same height that onCreate sets for landscape.
                updateScrollViewHeight(peekHeight - 110.dp.toInt())
            }
        }
    }

    /**
     * Setup keyboard listener for portrait mode to adapt layout when keyboard shows/hides.
     * When keyboard appears, content area shrinks.
     * When keyboard hides, content area expands to fill available space.
     */
    private fun setupKeyboardListener() {
        // Reports visibility and height on each keyboard change; dismiss unregisters it.
        keyboardMonitor.registerKeyboardListener(activity, false, object : KeyboardMonitor.KeyboardChangeListener {
            override fun onKeyboardChanged(isKeyboardShowing: Boolean, keyboardHeight: Int) {
                TapLogger.logi(TAG, "Keyboard changed: isShown=$isKeyboardShowing, height=$keyboardHeight")

                val screenHeight = Resources.getSystem().displayMetrics.heightPixels

                if (isKeyboardShowing) {
                    // 设置键盘区域高度
                    updateKeyboardAreaViewHeight(keyboardHeight)

                    // 滚动视图高度为屏幕高度减去固定区域和键盘高度
                    val scrollViewHeight = (screenHeight - 204.dp.toInt() - keyboardHeight)

                    // The scroll view gets the display height minus 204 dp of fixed content minus
                    // the keyboard. At density 3, 2400 − 612 − 900 = 888 px for a 900 px keyboard.
                    updateScrollViewHeight(scrollViewHeight)

                    // 调整复选框的底部边距
                    updateCheckboxMargin(keyboardHeight + 12f.dp.toInt())

                    // 键盘显示时滚动到输入框位置
                    scrollToInputField()
                } else {
                    // The spacer shrinks to 1 dp rather than 0, and the scroll view gets back the
                    // keyboard height.
                    updateKeyboardAreaViewHeight(1.dp.toInt())
                    updateScrollViewHeight(screenHeight - 204.dp.toInt())

                    // 调整复选框的底部边距 恢复到默认
                    updateCheckboxMargin(12.dp.toInt())
                }
            }
        })
    }

    /**
     * Scroll the content area to make the input field visible.
     * This is called when the keyboard is shown.
     */
    private fun scrollToInputField() {
        // Posting waits until the new heights have been laid out, so contentInput.top and the
        // scroll range are current.
        binding.scrollView.post {
            // Calculate the target scroll position to show the input field with some padding
            val targetScrollY = binding.contentInput.top - 20f.dp.toInt() // 20dp padding

            // Smooth scroll to the target position
            binding.scrollView.smoothScrollTo(0, targetScrollY)

            TapLogger.logi(TAG, "scrollToInputField: scrollY=$targetScrollY")
        }
    }

    /**
     * Override dismiss to clean up keyboard listener and paste detection.
     */
    override fun dismiss() {
        // Clean up keyboard listener
        keyboardMonitor.unregisterKeyboardListener()
        // Listeners are removed and the submit job is cancelled before super.dismiss fires the
        // dismiss listener that runs onCancel.
        pasteDetector?.stopMonitoring()
        scope.coroutineContext.cancelChildren()
        super.dismiss()
    }

    // ========== 竖屏模式下的键盘适配代码 ==========

    private fun updateCheckboxMargin(bottom: Int) {
        val layoutParams =
            binding.playtimeCheckboxContainer.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.bottomMargin = bottom
        binding.playtimeCheckboxContainer.layoutParams = layoutParams
    }

    /**
     * 更新内容展示区域滚动视图底部间距
     */
    private fun updateScrollViewBottomMargin(bottom: Int) {
        // Portrait only: updateCharacterCount switches between 70 dp while the counter shows and
        // 52 dp while it is hidden.
        val scrollViewParams = binding.scrollView.layoutParams as ConstraintLayout.LayoutParams
        scrollViewParams.bottomMargin = bottom
        binding.scrollView.layoutParams = scrollViewParams
    }

    /**
     * 更新键盘offset区域View高度
     */
    private fun updateKeyboardAreaViewHeight(height: Int) {
        // This spacer stands in for the keyboard, because the window itself does not resize.
        val layoutParams = binding.keyboardArea.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = height
        binding.keyboardArea.layoutParams = layoutParams
    }

    /**
     * 更新滚动视图高度
     */
    private fun updateScrollViewHeight(height: Int) {
        // Sets the match-constraint maximum, so the limit takes effect only where the scroll view
        // is sized by constraints.
        val layoutParams = binding.scrollView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxHeight = height
        binding.scrollView.layoutParams = layoutParams
    }

    companion object {
        private const val TAG = "ReviewDrawerDialog"
        /**
         * Hard limit, checked against the untrimmed length on submit.
         */
        private const val MAX_CONTENT_LENGTH = 5000
        /**
         * Counter threshold, 10 below the limit.
         */
        private const val CONTENT_WARNING_LENGTH = 4990


        /**
         * 获取输入框焦点，必要时显示键盘
         */
        private fun focusAndShowKeyboard(contentInput: EditText) {
            // 获取焦点
            TapLogger.logd(TAG, "requst focus")
            contentInput.requestFocus()
            // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
            // A missing service is skipped, leaving only the focus change.
            val inputMethodManager = contentInput.context.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(contentInput, InputMethodManager.SHOW_IMPLICIT)
        }

    }
}
