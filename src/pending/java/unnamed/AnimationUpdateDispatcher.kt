package unnamed

import android.animation.ValueAnimator
import android.view.View

import com.taptap.instantgame.sdk.runtime.view.MakerProgressBar
import com.tapsdk.tapad.internal.runtime.plugin.l

/**
 * kind selects the cast applied to target, so a target of the wrong type for its kind throws
 * ClassCastException.
 */
class AnimationUpdateDispatcher(val target: View, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            // The animated value is ignored; the offset comes from the slide view's current
            // translation.
            0 -> (target as SlideAnimator).let { it.updateOffset(-it.slideView.translationX) }
            1 -> (target as MaterialSpinnerView).let {
                it.spinProgress = animation.animatedValue as Float
                it.invalidate()
            }
            2 -> (target as MakerProgressBar).let {
                it.progress = animation.animatedValue as Float
                it.invalidate()
            }
            3 -> (target as ScreenFlashView).let {
                log("ScreenFlashView", "animateToFullOpacity: value = ${animation.animatedValue as Float}")
                it.alpha = animation.animatedValue as Float
            }
            4 -> (target as SwipeBackComponent).applyProgress(animation.animatedValue as Float)
            else -> l.a(target, animation)
        }
    }
}
