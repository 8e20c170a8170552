/*
 * Routes value-animator frames to an achievement toast: kind 0 calls the toast's translation-Y
 * update lambda and any other kind calls its alpha update lambda, so one listener class serves
 * both animators.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.taptap.instantgame.capability.openapis.achievement.ui.AchievementToastView;

public final class ToastAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final AchievementToastView view;

    /**
     * The kind argument is fixed at construction and picks which update onAnimationUpdate forwards
     * to.
     */
    public ToastAnimationUpdater(AchievementToastView achievementToastView, int i) {
        this.kind = i;
        this.view = achievementToastView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                AchievementToastView.updateTranslationY$lambda$39(this.view, valueAnimator);
                return;
            default:
                AchievementToastView.updateAlpha$lambda$41(this.view, valueAnimator);
                return;
        }
    }
}
