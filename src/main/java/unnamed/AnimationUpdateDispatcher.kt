/*
 * Relays each ValueAnimator frame to one view. The kind fixed at construction picks the cast:
 * kinds 1 and 2 store the animated Float on the view and redraw it, and kind 4 passes it to
 * applyProgress.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.View

import com.taptap.instantgame.sdk.runtime.view.MakerProgressBar

class AnimationUpdateDispatcher(val target: View, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Any other kind is ignored, and a target of the wrong type for its kind throws
        // ClassCastException.
        when (kind) {
            // The spinner's clock runs 0..160 units a cycle; its key tables read animTime.
            1 -> (target as MaterialSpinnerView).let {
                it.animTime = animation.animatedValue as Float
                it.invalidate()
            }
            2 -> (target as MakerProgressBar).let {
                it.currentProgress = animation.animatedValue as Float
                it.invalidate()
            }
            4 -> (target as SwipeBackComponent).applyProgress(animation.animatedValue as Float)
        }
    }
}
