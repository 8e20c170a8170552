/*
 * Builds an Android button view whose background is drawn from a WxButtonStyle and whose content
 * is either a TextView or an ImageView, chosen once by type. The constructor puts a full-size
 * background ImageView under the content view and then styles both. Assigning style later runs the
 * same styling again. Each styling pass builds a new GradientDrawable for fill, stroke and corner
 * radius, then colors and sizes the text. Every color string goes through a parser that falls back
 * to red. setContent fills the content view and turns an image key into a path through the
 * supplied filePath function.
 */
package com.taptap.instantgame.capability.openapis.internal.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.openapis.internal.bean.WxButtonStyle
import com.taptap.instantgame.capability.utils.W3cColorUtils
import com.taptap.instantgame.net.log.TapLogger

/**
 * 用于展示用户信息按钮的视图
 */
@SuppressLint("ViewConstructor")
internal class UserInfoButtonView @JvmOverloads constructor(
    context: Context,
    val type: String,
    style: WxButtonStyle,
    private val filePath: (String?) -> String,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attr, defStyleAttr) {

    /**
     * type is compared against these two values; any other value creates no content view, so text
     * styling and setContent then do nothing.
     */
    companion object {
        val TYPE_IMAGE = "image"
        val TYPE_TEXT = "text"

        private const val TEXT_ALIGN_CENTER = "center"
        private const val TEXT_ALIGN_RIGHT = "right"
        private const val TEXT_ALIGN_LEFT = "left"
    }

    // 背景图片
    private val backgroundImageView = ImageView(context)

    //内容框
    private var textView: TextView? = null
    private var imageView: ImageView? = null

    var style: WxButtonStyle = style
        set(newStyle) {
            field = newStyle
            applyStyle()
        }

    init {
        setForegroundGravity(Gravity.CENTER_VERTICAL)

        // 设置背景视图
        val backgroundParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Added first so it sits beneath the content view added next.
        addView(backgroundImageView, backgroundParams)

        // 设置内容
        if (type == TYPE_TEXT) {
            textView = TextView(context).apply {
                visibility = View.VISIBLE
            }
            val contentParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // This vertical centering is replaced if the style sets textAlign.
                gravity = Gravity.CENTER_VERTICAL
            }
            addView(textView, contentParams)
        } else if (type == TYPE_IMAGE) {
            imageView = ImageView(context).apply {
                visibility = View.VISIBLE
            }
            val contentParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            addView(imageView, contentParams)
        }

        // Runs after addView so textView already has FrameLayout params whose gravity
        // applyTextStyle can change.
        applyStyle()
    }

    private fun applyStyle() {
        // 应用背景色和边框
        Log.d("UserInfoButtonView", "Background color: ${style.backgroundColor}")
        val backgroundDrawable = GradientDrawable().apply {
            // A missing or empty background color leaves the drawable unfilled.
            val backgroundColor = style.backgroundColor
            if (!backgroundColor.isNullOrEmpty()) {
                setColor(safeParseColor(backgroundColor))
            }

            // 设置边框
            val borderColor = style.borderColor
            // A border color with no real border width still gives a stroke, but a zero-width one.
            if (borderColor != null) {
                val implRealBorderWidth = style.getRealBorderWidth()
                setStroke(
                    implRealBorderWidth ?: 0,
                    safeParseColor(borderColor)
                )
            }

            // 设置圆角
            val realBorderRadius = style.getRealBorderRadius()
            if (realBorderRadius != null) {
                // The radius is truncated, so 8.9 becomes 8 pixels.
                cornerRadius = realBorderRadius.toInt().toFloat()
            }
        }

        backgroundImageView.setImageDrawable(backgroundDrawable)

        // 应用文本样式
        val color = style.color
        // Text color applies only to text buttons; image buttons ignore style.color.
        if (color != null && textView != null) {
            textView?.setTextColor(safeParseColor(color))
        }
        applyTextStyle()
    }

    private fun applyTextStyle() {
        // 设置文字对齐方式
        if (type == TYPE_TEXT) {
            // Only a non-null textAlign changes gravity: center centers both ways, left and right
            // also center vertically, and any other value becomes NO_GRAVITY, which drops the
            // vertical centering set at construction.
            style.textAlign?.let { align ->
                val contentView = textView
                (contentView?.layoutParams as? LayoutParams)?.gravity = when (align) {
                    TEXT_ALIGN_CENTER -> Gravity.CENTER
                    TEXT_ALIGN_LEFT -> Gravity.LEFT or Gravity.CENTER_VERTICAL
                    TEXT_ALIGN_RIGHT -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    else -> Gravity.NO_GRAVITY
                }
            }

            // 设置字号
            val realFontSize = style.getRealFontSize()
            if (realFontSize != null) {
                // The size is truncated and setTextSize reads it as sp, so 15.6 gives 15sp.
                textView?.setTextSize(realFontSize.toInt().toFloat())
            }

            // 设置行高
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // setLineHeight needs API 28, so older devices keep the default line height.
                val realLineHeight = style.getRealLineHeight()
                if (realLineHeight != null) {
                    textView?.setLineHeight(realLineHeight.toInt())
                }
            }
        }
    }

    /**
     * Normalizes the style color through W3cColorUtils before Color.parseColor reads it.
     */
    private fun safeParseColor(colorString: String): Int {
        TapLogger.logd("UserInfoButtonView", "parse color: 【$colorString】")
        val realColorStr = W3cColorUtils.INSTANCE.getRealColorStr(colorString)
        TapLogger.logd("UserInfoButtonView", "parsed color: 【$realColorStr】")
        return try {
            Color.parseColor(realColorStr)
        } catch (e: Exception) {
            TapLogger.loge("UserInfoButtonView", "Failed to parse color: 【$realColorStr】")
            // A string that Color.parseColor rejects yields red instead of an exception.
            Color.RED
        }
    }

    /**
     * 设置内容
     */
    fun setContent(buttonText: CharSequence? = null, imgKey: String? = null) {
        // Text buttons ignore imgKey and all other types ignore buttonText; if the type created no
        // image view, nothing loads.
        if (type == TYPE_TEXT) {
            textView?.apply {
                setText(buttonText)
            }
        } else {
            imageView?.apply {
                // filePath turns the possibly null key into the path that is passed to the image
                // loader.
                ImageLoaderUtils.loadImage(this, filePath.invoke(imgKey))
            }
        }
    }
}
