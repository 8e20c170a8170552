/*
 * One Function0 whose invoke result depends on the kind passed at construction, so a single class
 * supplies many lazy values and callbacks for a SCEDradaBexActivity. Several kinds build view
 * helpers from the activity's layout holder. Kinds 1 and 5 hand their helper a second instance of
 * this class, of kind 0 or 4, instead of a ready view. Kinds 9 to 12 react to engine lifecycle
 * events, and kinds 10 and 12 move the activity's launchStateHolder forward. Any kind outside 0 to
 * 13 reaches the default branch and builds a SceServiceClient.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.instantgame.capability.dependency.ui.utils.GameFreezeFrameOverlayHelper;
import com.taptap.lite.R;
import com.taptap.scegame.container.SCEDradaBexActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityLazyFactory extends Lambda implements Function0 {
   /**
    * Selects the branch of invoke: values 0 to 13 have their own case, and every other value
    * reaches the default.
    */
   public final int kind;
   public final SCEDradaBexActivity activity;

   public ActivityLazyFactory(SCEDradaBexActivity activity, int kind) {
      super(0);
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         case 0: {
            SCEDradaBexActivity host = this.activity;
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            // Returns the top-layer view itself; kind 1 wraps this kind so the lookup runs only
            // when the function is called.
            return host.getLayoutHolder().getTopLayerView();
         }
         case 1: {
            SCEDradaBexActivity host = this.activity;
            // BackGuideHelper receives a function that yields the top-layer view, not the view
            // itself.
            ActivityLazyFactory topLayerFactory = new ActivityLazyFactory(host, 0);
            return new BackGuideHelper(topLayerFactory);
         }
         case 2: {
            SCEDradaBexActivity host = this.activity;
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            // Tells the freeze-frame helper to skip its next capture before moving the task back.
            // With false, moveTaskToBack only acts when this activity is the root of its task.
            host.getFreezeFrameOverlayHelper().skipNextCapture();
            host.getActivity().moveTaskToBack(false);
            return Unit.INSTANCE;
         }
         case 3: {
            SCEDradaBexActivity host = this.activity;
            return new ContentRootView(host);
         }
         case 4: {
            SCEDradaBexActivity host = this.activity;
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            return host.getLayoutHolder().getTopLayerView();
         }
         case 5: {
            SCEDradaBexActivity host = this.activity;
            // Follows the same pattern as kind 1, using kind 4, which returns the same top-layer
            // view as kind 0.
            ActivityLazyFactory topLayerFactory = new ActivityLazyFactory(host, 4);
            return new GameFreezeFrameOverlayHelper(host, topLayerFactory);
         }
         case 6: {
            String debugInfo = this.activity.getRuntimeDebugInfo();
            AppLog.logger.debug("SCEDradaBexActivity", "SCE Runtime Debug Info: " + debugInfo);
            // The string is logged before the null check, so a null value shows up in the log as
            // "null" before checkNotNull throws.
            Intrinsics.checkNotNull(debugInfo);
            return debugInfo;
         }
         case 7: {
            SCEDradaBexActivity host = this.activity;
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            ContentRootView layoutHolder = host.getLayoutHolder();
            return new ContainerViewHolder(host, layoutHolder);
         }
         case 8: {
            SCEDradaBexActivity host = this.activity;
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            ContentRootView layoutHolder = host.getLayoutHolder();
            return new LoadingViewHolder(host, layoutHolder);
         }
         case 9: {
            // Clears the shared EngineFlags.active before the failure is reported.
            EngineFlags.active = false;
            SCEDradaBexActivity.Companion.log("SCE engineLaunchFailed", "reason: null");
            SCEDradaBexActivity host = this.activity;
            String msg = host.getString(R.string.ig_error_sce_engine_failed);
            Intrinsics.checkNotNull(msg, "getString(...)");
            EngineLaunchStateHolder launchState = host.launchStateHolder;
            String reason = "engineLaunchFailed";
            // Binds launchState.acceptEngineLaunchFailure as a Function0 that returns a boolean
            // (the descriptor ends in Z). handleEngineFailure receives it as its last argument,
            // after the reason, the localized message and an empty string.
            MethodRef shouldReport = new MethodRef(
               0, launchState, EngineLaunchStateHolder.class, "acceptEngineLaunchFailure", "acceptEngineLaunchFailure()Z", 0, 17
            );
            host.handleEngineFailure(reason, msg, "", (Function0) shouldReport);
            return Unit.INSTANCE;
         }
         case 10: {
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            companion.log("SCE engineLaunched", null);
            SCEDradaBexActivity host = this.activity;
            EngineLaunchStateHolder launchState = host.launchStateHolder;
            // Only a launch in AWAITING_ENGINE_LAUNCHED moves to PENDING_BOOTSTRAP. Any other
            // status drops the event with a warning, so a repeated engineLaunched leaves the
            // status as it is.
            if (launchState.status != LaunchStatus.AWAITING_ENGINE_LAUNCHED) {
               AppLog.logger.warn("SCEDradaBexActivity", "drop DradaBex engineLaunched outside current launch handoff");
            } else {
               launchState.status = LaunchStatus.PENDING_BOOTSTRAP;
            }

            return Unit.INSTANCE;
         }
         case 11: {
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            companion.log("SCE engineReady", null);
            // notifyStartGameSuccess returns false for an engineReady it does not act on; in that
            // case the warning is the only effect.
            if (!this.activity.notifyStartGameSuccess()) {
               AppLog.logger.warn("SCEDradaBexActivity", "drop repeated or late DradaBex engineReady");
            }

            return Unit.INSTANCE;
         }
         case 12: {
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            companion.log("SCE engineReloadLaunched", null);
            SCEDradaBexActivity host = this.activity;
            EngineLaunchStateHolder launchState = host.launchStateHolder;
            // Applies the same handoff guard as kind 10 to the reload event.
            if (launchState.status != LaunchStatus.AWAITING_ENGINE_LAUNCHED) {
               AppLog.logger.warn("SCEDradaBexActivity", "drop DradaBex engineReloadLaunched outside current launch handoff");
            } else {
               launchState.status = LaunchStatus.PENDING_BOOTSTRAP;
            }

            return Unit.INSTANCE;
         }
         case 13: {
            SCEDradaBexActivity.Companion companion = SCEDradaBexActivity.Companion;
            final SCEDradaBexActivity host = this.activity;
            ContentRootView layoutHolder = host.getLayoutHolder();
            // A Function0 bound to host.getRunningGameInfo, so MenuController gets the running
            // game info through a function each time instead of a fixed value.
            MethodRef runningGameInfo = new MethodRef(
               0,
               host,
               SCEDradaBexActivity.class,
               "getRunningGameInfo",
               "getRunningGameInfo()Lcom/taptap/instantgame/capability/dependency/page/IRunningGameInfo;",
               0,
               19
            );
            return new MenuController(
               host,
               layoutHolder,
               runningGameInfo,
               host.beforeExitGuideManager,
               host.pageListenerManager
            );
         }
         default: {
            SCEDradaBexActivity host = this.activity;
            return new SceServiceClient(host);
         }
      }
   }
}
