/*
 * Animator listener whose mode, fixed at construction, selects what happens to a
 * TTSevenScreenWebPageActivity when an animation ends. Depending on the mode it finishes the
 * activity, resets or restores its state fields, or changes the visibility of its bottom hint view
 * and bar. The branches that touch the hint view or the bar check them for null first.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.byazt.gj.BottomGradientHintView;
import com.bytedance.sdk.openadsdk.core.activity.base.TTSevenScreenWebPageActivity;

public final class ActivityAnimationListener extends AnimatorListenerAdapter {
   public final int mode;
   public final TTSevenScreenWebPageActivity activity;

   public ActivityAnimationListener(TTSevenScreenWebPageActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      TTSevenScreenWebPageActivity activity = this.activity;
      BottomGradientHintView hint;
      switch(this.mode) {
      // Mode 0 clears all three flags before finishing, so nothing still reads them as set while
      // the activity closes.
      case 0:
         activity.E = false;
         activity.F = false;
         activity.G = false;
         activity.finish();
         return;
      case 1:
         activity.F = true;
         activity.G = false;
         // Mode 1 zeroes N and hides the hint (8 is View.GONE) before calling A with 0.
         activity.N = 0.0F;
         hint = activity.V;
         if (hint != null) {
            hint.setVisibility(8);
         }

         activity.A(0.0F);
         return;
      case 2:
         activity.F = false;
         activity.G = false;
         // Modes 2 and 4 both restore N from H. Mode 4 also sets E and shows the hint (0 is
         // View.VISIBLE).
         activity.N = activity.H;
         return;
      case 3:
         hint = activity.V;
         if (hint != null) {
            // Mode 3 only forwards to the hint view's k method and leaves the activity's fields as
            // they are.
            hint.k();
         }
         return;
      case 4:
         activity.E = true;
         activity.G = false;
         activity.N = activity.H;
         hint = activity.V;
         if (hint != null) {
            hint.setVisibility(0);
         }
         return;
      // Any mode outside 0 to 4 hides both the bar K and the hint.
      default:
         View bar = activity.K;
         if (bar != null) {
            bar.setVisibility(8);
         }

         hint = activity.V;
         if (hint != null) {
            hint.setVisibility(8);
         }

      }
   }
}
