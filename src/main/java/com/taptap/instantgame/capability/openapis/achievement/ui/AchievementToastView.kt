/*
 * Shows one achievement-unlock toast at a time. It fades in, slides from a hidden offset to its
 * resting position, stays for a fixed time, then jumps back to the hidden offset. The caller
 * starts it with showNext. The fade's end starts the slide, the slide's end starts the countdown,
 * and the countdown's end clears isShowing and calls ToastCallback.onAnimEnd. One animator field
 * and one timer field are reused, and each step cancels what they held before. onViewRemoved
 * clears both and drops the callback.
 */
package com.taptap.instantgame.capability.openapis.achievement.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.taptap.instantgame.capability.dependency.utils.ImageLoaderUtils
import com.taptap.instantgame.capability.dependency.utils.isNotNullAndNotEmpty
import com.taptap.lite.R
import com.taptap.instantgame.capability.openapis.achievement.bean.AchievementInfo
import com.taptap.instantgame.capability.openapis.achievement.extensions.toPx
import com.taptap.instantgame.capability.openapis.achievement.internal.achievementLogInfo
import com.taptap.instantgame.net.log.TapLogger

internal class AchievementToastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        private const val TAG = "AchievementToastView"
        /**
         * Durations in milliseconds for ValueAnimator and CountDownTimer; DURATION_DISMISS is the
         * length of the alpha fade that showNext runs, and DURATION_INTERVAL_IN_QUEUE is the hold
         * after the slide.
         */
        private const val DURATION_CIRCLE_IN = 200L
        private const val DURATION_CIRCLE_OUT = 300L
        private const val DURATION_INTERVAL_IN_QUEUE = 2000L
        private const val DURATION_DISMISS = 300L
    }

    /**
     * Hidden offset in pixels, produced by toPx from -84; it is an Int so it can feed
     * ValueAnimator.ofInt, and it is converted to Float whenever it is assigned to translationY.
     */
    private var originTranslationY = (-84f).toPx() // Default offset to hide it initially

    private var achievementIcon: AppCompatImageView
    private var achievementName: TextView
    private var achievementTips: TextView

    /**
     * Becomes true as soon as showNext starts, and false only when the countdown finishes or
     * onViewRemoved runs.
     */
    var isShowing = false

    private var toastCallback: ToastCallback? = null

    private var currentAnimator: ValueAnimator? = null
    private var timer: CountDownTimer? = null

    /**
     * The !! assertions make construction throw if the inflated layout lacks any of the three ids.
     */
    init {
        View.inflate(context, R.layout.layout_achievement_toast, this)
        setBackgroundColor(Color.TRANSPARENT)

        achievementName = findViewById<TextView>(R.id.achv_toast_achievement_name)!!
        achievementTips = findViewById<TextView>(R.id.achv_toast_achievement_tips)!!
        achievementIcon = findViewById<AppCompatImageView>(R.id.achv_toast_icon)!!
        achievementTips.text = context.resources.getString(com.taptap.lite.R.string.achievement_tips_text)
        // Starts at the hidden offset, so nothing is in place before the first showNext.
        translationY = originTranslationY.toFloat()
    }

    fun setToastCallback(toastCallback: ToastCallback?) {
        this.toastCallback = toastCallback
    }

    /**
     * Cancels any earlier timer so only one hold is pending, then runs a single 2000 ms hold;
     * because the interval equals the duration, onTick logs about once.
     */
    private fun countDown() {
        timer?.cancel()
        timer = object : CountDownTimer(
            DURATION_INTERVAL_IN_QUEUE,
            DURATION_INTERVAL_IN_QUEUE,
        ) {
            override fun onTick(millisUntilFinished: Long) {
                achievementLogInfo("countDown onTick: current=$millisUntilFinished")
            }

            override fun onFinish() {
                achievementLogInfo("countDown onFinish")
                isShowing = false
                // Returns to the hidden offset without animation; alpha is left at its faded-in
                // value.
                translationY = originTranslationY.toFloat()
                // toastCallback is null after onViewRemoved, so no notification is sent then.
                toastCallback?.onAnimEnd()
            }
        }
        timer?.start()
    }

    private fun startItemAnim(info: AchievementInfo) {
        updateViewsByAchievementInfo(info)
        currentAnimator?.cancel()
        // Animates translationY in whole pixels from originTranslationY to 0 over 200 ms.
        currentAnimator = ValueAnimator.ofInt(originTranslationY, 0).setDuration(DURATION_CIRCLE_IN)

        currentAnimator?.addUpdateListener {
            translationY = (it.animatedValue as Int).toFloat()
        }

        currentAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The hold timer begins only after the slide has reached 0.
                countDown()
            }
        })
        currentAnimator?.start()
    }

    /**
     * The name is always replaced. The tips text and icon change only when unlockedInfo has
     * non-empty values, so otherwise the previous toast's tips and icon stay.
     */
    private fun updateViewsByAchievementInfo(info: AchievementInfo) {
        achievementName.text = info.name
        val unlockInfo = info.unlockedInfo
        unlockInfo?.let {
            if (it.info.isNotNullAndNotEmpty()) {
                TapLogger.logi(TAG, "updateViewsByAchievementInfo: info = ${it.info}")
                achievementTips.text = it.info
            }

            if (it.icon.isNotNullAndNotEmpty()) {
                TapLogger.logi(TAG, "updateViewsByAchievementInfo: icon = ${it.icon}")
                ImageLoaderUtils.loadImage(
                    achievementIcon,
                    it.icon,
                    R.drawable.ig_achv_toast_icon,
                    false
                )
            }
        }
    }

    /**
     * Call on detach: cancels the timer and animator, drops the callback and marks the toast as
     * not showing.
     */
    fun onViewRemoved() {
        timer?.cancel()
        timer = null
        currentAnimator?.cancel()
        currentAnimator = null
        toastCallback = null
        isShowing = false
    }

    /**
     * Binds the action to the achv_toast_content child; if that id is absent, nothing is bound.
     */
    fun setOnClickAction(action: () -> Unit) {
        findViewById<View>(R.id.achv_toast_content)?.setOnClickListener {
            action.invoke()
        }
    }

    /**
     * Entry point for each toast: fades alpha from 0 to 1 over 300 ms, then slides in. Calling it
     * again mid-toast cancels the current animator and starts a new fade.
     */
    fun showNext(achievementInfo: AchievementInfo) {
        isShowing = true
        currentAnimator?.cancel()
        currentAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_DISMISS)
        currentAnimator?.addUpdateListener {
            alpha = it.animatedValue as Float
        }
        currentAnimator?.addListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                startItemAnim(achievementInfo)
            }
        })
        currentAnimator?.start()
    }
}
