package unnamed;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.h5game.container.web.TapCodeDeveloperHandler;
import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.capability.dependency.ui.fragment.FragmentBackManager;
import com.taptap.instantgame.capability.dependency.ui.utils.GameFreezeFrameOverlayHelper;
import com.taptap.instantgame.capability.dependency.utils.MD5Utils;

import java.util.concurrent.ConcurrentHashMap;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

// Lazy initializers and actions of H5GameActivity; the kind selects which one runs.
public final class ActivityLazyInit extends Lambda implements Function0 {
   public final int PROPERTIES;
   public final H5GameActivity activity;

   /**
    * kind selects the branch in invoke. Any value outside 0 to 16 falls through to the default
    * branch.
    */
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
            // The next freeze-frame capture is skipped before the task moves back. With false,
            // moveTaskToBack works only when this is the task's root activity.
            activity.getFreezeFrameHelper().skipNextCapture();
            activity.moveTaskToBack(false);
            return Unit.INSTANCE;
         }
         case 1: {
            BridgeManager bridgeManager = this.activity.bridgeManager;
            if (bridgeManager == null) {
               // throwUninitialized throws, so the following throw is never reached.
               Checks.throwUninitialized("bridgeManager");
               throw null;
            }
            return bridgeManager;
         }
         case 2: {
            H5GameActivity activity = this.activity;
            return new GameLayerHost(activity);
         }
         case 3:
            return this.activity.gameInfoSource;
         case 4: {
            H5GameActivity activity = this.activity;
            // Kind 3 is wrapped rather than read now, so the game info source is fetched when it
            // is used.
            ActivityLazyInit infoSource = new ActivityLazyInit(activity, 3);
            MethodRef runningGameInfo = new MethodRef(0, activity, H5GameActivity.class, "getRunningGameInfo",
                  "getRunningGameInfo()Lcom/taptap/instantgame/capability/dependency/page/IRunningGameInfo;",
                  0, 2);
            return new RunningGameSource(infoSource, runningGameInfo);
         }
         case 5: {
            H5GameActivity activity = this.activity;
            return activity.getLayerHost().getTopLayerView();
         }
         case 6: {
            H5GameActivity activity = this.activity;
            // Kind 5 defers the lookup of the top layer view until the helper needs it.
            ActivityLazyInit topLayer = new ActivityLazyInit(activity, 5);
            return new GameFreezeFrameOverlayHelper(activity, topLayer);
         }
         case 7: {
            H5GameActivity activity = this.activity;
            String gameId = activity.getGameId();
            // Assumes gameTitle holds a String; any other type throws ClassCastException.
            String title = (String) activity.gameTitle.getValue();
            GameSessionTracker tracker = new GameSessionTracker(activity, gameId, title);
            // The tracker is bound to the lifecycle before it is handed out.
            LifecycleBinder.bind(tracker);
            return tracker;
         }
         case 8:
            return this.activity.getWebHost();
         case 9: {
            H5GameActivity activity = this.activity;
            GameLayerHost layerHost = activity.getLayerHost();
            return new MenuActionHandler(activity, layerHost);
         }
         case 10: {
            H5GameActivity activity = this.activity;
            GameLayerHost layerHost = activity.getLayerHost();
            return new SettingsHandler(activity, layerHost);
         }
         case 11:
            // Kinds 8 and 11 both return the web host.
            return this.activity.getWebHost();
         case 12: {
            H5GameActivity activity = this.activity;
            return new PermissionHelper(activity);
         }
         case 13: {
            // Reload: reset APM and all per-load state, then start loading again.
            GameLoader loader = this.activity.gameLoader;
            if (loader != null) {
               // The running loader is stopped before its reference is dropped below.
               loader.stop();
            }
            LogWriter logger = AppLogger.MAIN;
            logger.d("BridgeApm", "Resetting APM...");
            if (ApmState.enabled) {
               long currentTimeMillis = System.currentTimeMillis();
               ConcurrentHashMap processors = ApmProcessors.processors;
               ResetEvent event = new ResetEvent(currentTimeMillis, "reload");
               // Each processor receives the same reset event before the map is cleared.
               processors.forEach(new ProcessorResetAction(event, 0));
               processors.clear();
               logger.d("BridgeApm", "Processor reset");
            }
            // Config and flag are cleared even when APM was already disabled.
            ApmState.activeConfig = null;
            ApmState.enabled = false;
            logger.d("BridgeApm", "APM reset complete");
            H5GameActivity activity = this.activity;
            activity.gameLoader = null;
            activity.loadSession = null;
            activity.releaseLoader();
            // Per-load flags, timestamps and stats are reset before startLoading, so the new load
            // starts from IDLE with no stale state.
            this.activity.loadState.set(LoadState.IDLE);
            FragmentBackManager.INSTANCE.cleanFragment(this.activity);
            this.activity.getFreezeFrameHelper().clear();
            this.activity.resetMenu();
            H5GameActivity target = this.activity;
            target.loadStarted = false;
            target.pageLoaded = false;
            target.firstFrameShown = false;
            target.launchReported = false;
            target.exitReported = false;
            target.loadStartTime = 0L;
            target.firstFrameTime = 0L;
            target.resetStats();
            this.activity.setPaused(false);
            this.activity.startLoading();
            return Unit.INSTANCE;
         }
         case 14: {
            H5GameActivity activity = this.activity;
            GameLayerHost layerHost = activity.getLayerHost();
            MethodRef runningGameInfo = new MethodRef(0, activity, H5GameActivity.class, "getRunningGameInfo",
                  "getRunningGameInfo()Lcom/taptap/instantgame/capability/dependency/page/IRunningGameInfo;",
                  0, 5);
            BeforeExitGuideManager beforeExitManager = activity.beforeExitManager;
            PageListenerManager pageListenerManager = activity.pageListenerManager;
            return new ExitController(activity, layerHost, runningGameInfo, beforeExitManager, pageListenerManager);
         }
         case 15: {
            H5GameActivity activity = this.activity;
            // Resumes only if a resume is still pending and the activity is neither finishing nor
            // destroyed.
            if (activity.resumePending && !activity.isFinishing() && !activity.isDestroyed()) {
               activity.resumeGame();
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
         // Hashes the value of delegated property 1. Every unknown kind lands here.
         default: {
            MD5Utils utils = MD5Utils.INSTANCE;
            H5GameActivity activity = this.activity;
            return utils.md5((String) activity.idDelegate.getValue(activity, H5GameActivity.delegatedProperties[1]));
         }
      }
   }
}
