/*
 * Full-screen text input page that hands its result back to the caller through a static callback.
 * launch stores the callback and starts the page with a LandscapeInputConfig and an initial paste
 * flag as extras. onCreate hides the system bars, inflates the layout and reads the config, then
 * initViews wires the text field, paste detection, keyboard tracking and the confirm button.
 * Confirm and back both report the current text and paste flag through invokeCallbackAndClear,
 * which nulls the callback so it fires at most once. Only one callback is held at a time.
 */
package com.taptap.instantgame.capability.review.ui.input

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.taptap.instantgame.capability.dependency.ui.utils.KeyboardMonitor
import com.taptap.instantgame.capability.openapis.databinding.IgActivityLandscapeInputBinding
import com.taptap.instantgame.capability.review.ui.widget.PasteDetector
import com.taptap.instantgame.capability.review.ui.widget.setupPasteDetection
import com.taptap.instantgame.net.log.TapLogger

/**
 * 横屏模式下的文本输入页面
 */
class LandscapeInputActivity : Activity() {

    /**
     * Both are assigned in onCreate; config is set only once the intent check passes, and
     * initViews, which reads it, runs after that.
     */
    private lateinit var binding: IgActivityLandscapeInputBinding
    private lateinit var config: LandscapeInputConfig

    // 键盘监听器
    private val keyboardMonitor = KeyboardMonitor()

    // 粘贴检测器
    private var pasteDetector: PasteDetector? = null

    // 是否从剪贴板复制了内容
    private var isPastedFromClipboard = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置全屏模式
        setupFullscreen()

        binding = IgActivityLandscapeInputBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 获取配置
        val intentConfig = intent.getParcelableExtra<LandscapeInputConfig>(EXTRA_CONFIG)
        // Without a config the caller receives (null, false), the callback is cleared and
        // initViews never runs.
        if (intentConfig == null) {
            invokeCallbackAndClear(null, false)
            finish()
            return
        }
        config = intentConfig

        // 初始化 UI
        initViews()
    }

    /**
     * 设置全屏模式
     */
    private fun setupFullscreen() {
        // Android P+ 启用 Cutout 模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets content extend into the cutout area on the short edges; this applies only on
            // API 28 and above.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // 隐藏系统 UI
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The compat controller picks its implementation by API level: 30 and up, 26 to 29, or
        // below 26.
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // The bars stay hidden, and a swipe shows them only for a short time.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun initViews() {
        // 从 Intent 中获取外部记录的 isCopied 状态
        isPastedFromClipboard = intent.getBooleanExtra(EXTRA_INITIAL_IS_COPIED, false)

        // 监听键盘高度变化，控制底部键盘区域高度
        setupKeyboardListener()

        // 输入框设置
        binding.contentInput.apply {
            hint = config.hint
            setText(config.initialText)
            // Puts the caret at the end of the text; for example, "abc" places it at 3.
            setSelection(config.initialText.length)
            inputType = config.inputType
            // Any options from the config are ORed with flags that stop the IME from using extract
            // or fullscreen mode, so this page's own field stays in view.
            imeOptions = config.imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN

            // A value of 0 or below keeps the default filters; 200 replaces the filter array with
            // a single 200-character cap.
            if (config.maxLength > 0) {
                filters = arrayOf(InputFilter.LengthFilter(config.maxLength))
            }

            // 设置粘贴检测
            pasteDetector = setupPasteDetection(
                {
                    isPastedFromClipboard = true
                    TapLogger.logd(TAG, "Paste detected in landscape mode")
                },
                {
                    // 文本被清空时，重置 isCopied 状态为 false
                    isPastedFromClipboard = false
                    TapLogger.logd(TAG, "Text cleared in landscape mode, reset isCopied to false")
                }
            )

            // 自动获取焦点并弹出键盘
            postDelayed({
                focusAndShowKeyboard()
            }, 100)
        }

        // 确定按钮
        binding.confirmBtn.apply {
            text = config.confirmButtonText
            setOnClickListener {
                finishWithResult()
            }
        }
    }

    /**
     * 设置键盘监听器，根据键盘高度调整底部键盘区域的大小
     */
    private fun setupKeyboardListener() {
        keyboardMonitor.registerKeyboardListener(
            this,
            false,
            object : KeyboardMonitor.KeyboardChangeListener {
                override fun onKeyboardChanged(isShown: Boolean, height: Int) {
                    TapLogger.logi(TAG, "Keyboard changed: isShown=$isShown, height=$height")
                    // 更新键盘区域的高度
                    binding.keyboardArea.layoutParams = (binding.keyboardArea.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // ConstraintLayout treats a height of 0 as match-constraint, so a hidden
                        // keyboard sets 1 px instead; a shown keyboard of 820 px sets the area to
                        // 820.
                        this.height = if (isShown) height else 1
                    }
                }
            }
        )
    }

    private fun focusAndShowKeyboard() {
        // The keyboard is requested only if the field actually took focus.
        val focused = binding.contentInput.requestFocus()
        if (focused) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(binding.contentInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun finishWithResult() {
        invokeCallbackAndClear(binding.contentInput.text.toString(), isPastedFromClipboard)
        finish()
    }

    private fun finishWithCancel() {
        // Back reports the same text and paste flag as confirm, not a null result.
        invokeCallbackAndClear(binding.contentInput.text.toString(), isPastedFromClipboard)
        finish()
    }

    private fun invokeCallbackAndClear(text: String?, isCopied: Boolean) {
        // Clearing right after the call means any later report, such as from onDestroy, finds no
        // callback.
        resultCallback?.invoke(text, isCopied)
        clearCallback()
    }

    override fun onBackPressed() {
        finishWithCancel()
        // The callback is already cleared at this point, so the finish that super triggers reports
        // nothing more.
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardMonitor.unregisterKeyboardListener()
        pasteDetector?.stopMonitoring()
        // Also clears the callback when the page finishes without reporting, so nothing fires
        // later. A recreated page keeps it.
        if (isFinishing) {
            clearCallback()
        }
    }

    companion object {
        private const val TAG = "LandscapeInputActivity"
        private const val EXTRA_CONFIG = "extra_landscape_input_config"

        // 外部传入的初始 isCopied 状态
        private const val EXTRA_INITIAL_IS_COPIED = "extra_initial_is_copied"

        /**
         * The caller's lambda is kept in a static field because it cannot travel inside the
         * Intent.
         */
        private var resultCallback: ((String?, Boolean) -> Unit)? = null

        @JvmStatic
        fun launch(activity: Activity, config: LandscapeInputConfig, initialIsCopied: Boolean = false, callback: (String?, Boolean) -> Unit) {
            // Set before the page starts, so a second launch replaces the first caller's callback.
            resultCallback = callback
            val intent = Intent(activity, LandscapeInputActivity::class.java).apply {
                putExtra(EXTRA_CONFIG, config)
                putExtra(EXTRA_INITIAL_IS_COPIED, initialIsCopied)
            }
            activity.startActivity(intent)
        }

        private fun clearCallback() {
            resultCallback = null
        }
    }
}
