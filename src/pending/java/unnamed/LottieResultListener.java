/*
 * Result callback for a LottieAnimationView: kind 0 treats the result as a composition and sets it
 * on the view, and any other kind treats it as a failure.
 */
package unnamed;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieResultListener implements ResultCallback {
   public final int kind;
   public final LottieAnimationView view;

   public LottieResultListener(LottieAnimationView view, int kind) {
      this.kind = kind;
      this.view = view;
   }

   @Override
   public final void onResult(Object result) {
      switch (this.kind){
         case 0: {
            AnimationComposition composition = (AnimationComposition)result;
            this.view.setComposition(composition);
         }
         break;
         default: {
            Throwable error = (Throwable)result;
            LottieAnimationView view = this.view;
            // A nonzero value in the view's d field is shown as an image resource before the error
            // is reported.
            int fallbackResource = view.d;
            if (fallbackResource != 0) {
               view.setImageResource(fallbackResource);
            }

            ResultCallback failureListener = view.c;
            // With no listener in c, the static t listener receives the error.
            if (failureListener == null) {
               failureListener = LottieAnimationView.t;
            }

            failureListener.onResult(error);
         }
      }
   }
}
