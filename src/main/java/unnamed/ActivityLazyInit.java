/*
 * Each instance binds an activity and an integer kind, and invoke dispatches on that kind, so one
 * Function0 class can back many of the activity's suppliers and callbacks. Action kinds act on the
 * activity and return Unit; the others return a field, the WebView or a newly built helper, and
 * kind 6 nests a kind-5 instance inside the helper it builds.
 */
package unnamed;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.h5game.container.web.TapCodeDeveloperHandler;
import com.taptap.instantgame.capability.dependency.ui.utils.GameFreezeFrameOverlayHelper;
import com.taptap.instantgame.capability.dependency.utils.MD5Utils;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

// Lazy initializers and actions of H5GameActivity; the kind selects which one runs.
public final class ActivityLazyInit extends Lambda implements Function0 {
   /**
    * Selects the branch in invoke; a kind with no case of its own, such as 2, falls to the default
    * branch and yields the MD5 of the user id.
    */
   public final int PROPERTIES;
   public final H5GameActivity activity;

   public ActivityLazyInit(H5GameActivity activity, int kind) {
      super(0);
      this.PROPERTIES = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      switch (this.PROPERTIES) {
         case 0: {
            H5GameActivity activity = this.activity;
            // Requested before moveTaskToBack so the skip is already in place when the task leaves
            // the foreground.
            activity.getFreezeFrameHelper().skipNextCapture();
            activity.moveTaskToBack(false);
            return Unit.INSTANCE;
         }
         case 1: {
            BridgeManager bridgeManager = this.activity.bridgeManager;
            // An unset bridgeManager is reported through Checks.throwUninitialized instead of
            // being returned as null.
            if (bridgeManager == null) {
               Checks.throwUninitialized("bridgeManager");
               throw null;
            }
            return bridgeManager;
         }
         case 3:
            return this.activity.getRunningGameInfo();
         case 5: {
            H5GameActivity activity = this.activity;
            return activity.getLayoutHolder().overlayContainer;
         }
         case 6: {
            H5GameActivity activity = this.activity;
            // The kind-5 instance is the overlay supplier, so the overlay container is looked up
            // from the layout holder only when the helper invokes it.
            ActivityLazyInit topLayer = new ActivityLazyInit(activity, 5);
            return new GameFreezeFrameOverlayHelper(activity, topLayer);
         }
         case 8:
            return this.activity.getWebView();
         case 11:
            return this.activity.getWebView();
         case 15: {
            H5GameActivity activity = this.activity;
            // Starts only while a start is pending and the activity is neither finishing nor
            // destroyed; otherwise nothing happens and Unit is still returned.
            if (activity.getPendingStart() && !activity.isFinishing() && !activity.isDestroyed()) {
               activity.tryStartGame();
            }
            return Unit.INSTANCE;
         }
         case 16: {
            H5GameActivity activity = this.activity;
            return new TapCodeDeveloperHandler(activity,
                  new MethodRef(0, activity, H5GameActivity.class, "getRunningGameInfo",
                  "getRunningGameInfo()Lcom/taptap/instantgame/capability/dependency/page/IRunningGameInfo;",
                  0, 6));
         }
         default: {
            MD5Utils utils = MD5Utils.INSTANCE;
            H5GameActivity activity = this.activity;
            return utils.md5(activity.getUserId());
         }
      }
   }
}
