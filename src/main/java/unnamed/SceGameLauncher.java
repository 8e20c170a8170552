/*
 * Starting a game picks a slot from SceDradaBexManager, removes dead tasks, and either launches
 * the slot's activity at once or defers the start until an evicted process releases. Stopping
 * broadcasts a stop action and moves matching slots through their states. Cache deletion and size
 * queries bind a service through ServiceBinder and answer through callbacks. Slot records, pending
 * releases and stopped entries are SceDradaBexManager's static state, and each direct read of
 * SceDradaBexManager.slots in this class happens inside synchronized(SceDradaBexManager.INSTANCE).
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Result;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taptap.instantgame.capability.dependency.controller.ISCEGameController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.text.Regex;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

/**
 * Process-wide singleton. Only DradaBex launches are started; they go into slots managed by
 * SceDradaBexManager.
 */
public final class SceGameLauncher implements ISCEGameController {
   public static final SceGameLauncher INSTANCE = new SceGameLauncher();
   /**
    * Finds game_url=<value> preceded by one or two hyphens, at the start or after whitespace;
    * group 1 captures the value up to the next whitespace. For example, "run --game_url=abc" and
    * "-game_url=abc" match, while "xgame_url=abc" and "game_url=abc" do not.
    */
   public static final Regex GAME_URL_PATTERN = new Regex("(?:^|\\s)--?game_url=(\\S+)");

   @Override
   public final void deleteSCEAppCache(Context context, String appId) {
   }

   /**
    * Forwards to the callback overload with a callback that discards both the success flag and the
    * message.
    */
   @Override
   public final void deleteSCEOrDradaBexAppCacheByLaunchParams(Context context, String launchParams) {
      deleteSCEOrDradaBexAppCacheByLaunchParams(context, launchParams, (Function2) (success, message) -> Unit.INSTANCE);
   }

   /**
    * A null context or appId returns with no work and no result. Otherwise the binder is built
    * with 60000 ms and a true flag and bound with a connection holding the binder, the app id and
    * the CacheResultHandler, so the outcome goes to that handler, not to this caller.
    */
   @Override
   public final void deleteDradaBexAppCache(Context context, String appId) {
      if (context == null || appId == null) {
         return;
      }
      CacheResultHandler action = new CacheResultHandler(17);
      ServiceBinder binder = new ServiceBinder(context, 60000L, true, new DispatchLambda(action, appId));
      binder.bindService(new GameServiceConnection(binder, appId, action, 1));
   }

   /**
    * Unlike deleteDradaBexAppCache, no argument is checked for null; the binder uses 8000 ms and a
    * false flag, and the sizes reach the callback through the ProcessListener wrapper.
    */
   @Override
   public final void getInstalledDradaBexGameSizes(Context context, List gameIds, Function1 callback) {
      ProcessListener action = new ProcessListener(callback, 14);
      ServiceBinder binder = new ServiceBinder(context, 8000L, false, new DispatchLambda(action, 12));
      binder.bindService(new GameServiceConnection(gameIds, binder, action));
   }

   /**
    * Returns true when the activity was started or a deferred start was scheduled, and false on
    * every abort. The caller's launchParams bundle is modified in place before it is copied into
    * the Intent.
    */
   @Override
   public final boolean startSCEGame(Context context, String appId, Bundle launchParams) {
      // Only bundles flagged is_dradabex_game are handled. Anything else returns false.
      if (launchParams != null && launchParams.getBoolean("is_dradabex_game")) {
         // appId must be non-null; an empty one aborts before any slot is touched.
         if (appId.length() == 0) {
            ContainerLog.logger.e("SCEGameController", "startSCEGame empty appId, abort");
            return false;
         }
         SlotLease slot;
         // Recycling and the three-step search run under one lock so two launches cannot claim the
         // same slot: first a slot already holding this appId, then a free slot, and only then the
         // oldest running slot, taken over from its game.
         synchronized (SceDradaBexManager.INSTANCE) {
            SceDradaBexManager.recycleStaleSlots();
            slot = SceDradaBexManager.findByAppId(appId);
            if (slot == null) {
               slot = SceDradaBexManager.acquireFreeSlot(appId);
               if (slot == null) {
                  slot = SceDradaBexManager.acquireOldestRunning(appId);
               }
            }
         }
         LogChannel logger = ContainerLog.logger;
         String simpleName;
         Class selectedClass;
         if (slot != null && (selectedClass = slot.targetClass) != null) {
            simpleName = selectedClass.getSimpleName();
         } else {
            simpleName = null;
         }
         logger.i("SCEDradaBexManger", LogFormat.concat("select activity ", simpleName, " for game ", appId));
         if (slot == null) {
            logger.e("SCEGameController", "startSCEGame no available slot, abort appId=".concat(appId));
            return false;
         }
         Class activityClass = slot.targetClass;
         String processName = slot.processName;
         boolean removedTask = false;
         // A fresh launch into a dedicated process: drop stale tasks of the target activity unless the process is alive.
         if (slot.launchToken != null && slot.evictedProcessName == null) {
            // "activity" is the ActivityManager service name; any other result leaves manager null
            // and skips the task cleanup.
            Object systemService = context.getSystemService("activity");
            ActivityManager manager;
            if (systemService instanceof ActivityManager) {
               manager = (ActivityManager) systemService;
            } else {
               manager = null;
            }
            if (manager != null) {
               Object runningAppProcesses;
               // Each platform call here is wrapped so a thrown error becomes a Result.Failure;
               // failures are logged or treated as no data and never abort the launch.
               try {
                  runningAppProcesses = manager.getRunningAppProcesses();
               } catch (Throwable e) {
                  runningAppProcesses = ResultKt.createFailure(e);
               }
               Throwable processError = (runningAppProcesses instanceof Result.Failure ? ((Result.Failure) runningAppProcesses).exception : null);
               if (processError != null) {
                  LogFormat.warn("cannot inspect runtime processes: ", processError.getMessage(), logger, "SCEGameController");
               }
               List processes = (List) (runningAppProcesses instanceof Result.Failure ? null : runningAppProcesses);
               if (processes != null) {
                  // A live process is one whose name equals the package name joined with the
                  // slot's processName by MiscUtils.concatPair.
                  String fullProcessName = MiscUtils.concatPair(context.getPackageName(), processName);
                  boolean processAlive = false;
                  for (Object process : processes) {
                     if (Checks.areEqual(((ActivityManager.RunningAppProcessInfo) process).processName, fullProcessName)) {
                        processAlive = true;
                        break;
                     }
                  }
                  if (processAlive) {
                     LogFormat.info("preserve live DradaBex task for ", processName, logger, "SCEGameController");
                  } else {
                     Object appTasks;
                     try {
                        appTasks = manager.getAppTasks();
                     } catch (Throwable e) {
                        appTasks = ResultKt.createFailure(e);
                     }
                     List tasks = (List) (appTasks instanceof Result.Failure ? null : appTasks);
                     // No live process: every app task whose base or top activity is the slot's
                     // activity class is finished and removed, so the new launch does not land in
                     // a leftover task.
                     for (Iterator iterator = ((Iterable) (tasks == null ? CollectionsKt.emptyList() : tasks)).iterator(); iterator.hasNext();) {
                        ActivityManager.AppTask task = (ActivityManager.AppTask) iterator.next();
                        Object taskInfo;
                        try {
                           taskInfo = task.getTaskInfo();
                        } catch (Throwable e) {
                           taskInfo = ResultKt.createFailure(e);
                        }
                        if (taskInfo instanceof Result.Failure) {
                           taskInfo = null;
                        }
                        ActivityManager.RecentTaskInfo info = (ActivityManager.RecentTaskInfo) taskInfo;
                        if (info == null) {
                           continue;
                        }
                        // A task matches when the class name of either its base intent component
                        // or its top activity equals activityClass's name; a null component counts
                        // as no match.
                        String className = activityClass.getName();
                        ComponentName component = info.baseIntent.getComponent();
                        if (!Checks.areEqual(component != null ? component.getClassName() : null, className)) {
                           ComponentName topActivity = info.topActivity;
                           if (!Checks.areEqual(topActivity != null ? topActivity.getClassName() : null, className)) {
                              continue;
                           }
                        }
                        // removedTask is set only after finishAndRemoveTask returns; a failure is
                        // logged and the loop goes on with the remaining tasks.
                        Object result;
                        try {
                           task.finishAndRemoveTask();
                           removedTask = true;
                           logger.w("SCEGameController",
                                 "removed dead DradaBex task for " + processName + ", target=" + activityClass.getSimpleName());
                           result = Unit.INSTANCE;
                        } catch (Throwable e) {
                           result = ResultKt.createFailure(e);
                        }
                        Throwable removeError = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
                        if (removeError != null) {
                           LogFormat.warn("remove dead DradaBex task failed: ", removeError.getMessage(), logger, "SCEGameController");
                        }
                     }
                  }
               }
            }
         }

         logger.i("SCEGameController", LogFormat.concat("startSCEGame appId=", appId, ", targetActivity=", activityClass.getName()));
         Intent intent = new Intent(context, activityClass);
         // A non-Activity context has no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK
         // to start an activity from it.
         if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
         // After a dead task was removed, NEW_TASK with CLEAR_TASK makes the activity start in a
         // fresh, empty task.
         if (removedTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         }
         launchParams.putString("appId", appId);
         launchParams.putString("session_id", SessionIdUtils.normalize(launchParams.getString("session_id")));
         String launchToken = slot.launchToken;
         if (launchToken != null) {
            launchParams.putString("launchToken", launchToken);
         }
         intent.putExtras(launchParams);
         String nonce = slot.evictedProcessName;
         // Reused slot: the old activity must finish before the new one is started.
         if (nonce != null) {
            SceDradaBexManager sessionManager = SceDradaBexManager.INSTANCE;
            // Registers a release record keyed by the evicted process name; a record already
            // pending for that process is cancelled and its action cleared, so only this launch
            // can react to the release.
            PendingRelease pending = new PendingRelease(nonce, null);
            ConcurrentHashMap pendingStarts = SceDradaBexManager.pendingReleases;
            PendingRelease previous = (PendingRelease) pendingStarts.put(nonce, pending);
            if (previous != null && previous.cancelled.compareAndSet(false, true)) {
               previous.action.set(null);
            }
            ProcessListener listener = SceDradaBexManager.processListener;
            // When the listener accepts the dispatch for the evicted process and app, the start is
            // deferred; restartIntent adds NEW_TASK because the starter is given the application
            // context, not an Activity.
            if (listener != null && listener.dispatch(nonce, slot.evictedAppId)) {
               Context applicationContext = context.getApplicationContext();
               Intent restartIntent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               String token = slot.launchToken;
               Handler handler = new Handler(Looper.getMainLooper());
               AtomicBoolean started = new AtomicBoolean(false);
               Ref.ObjectRef timeoutRef = new Ref.ObjectRef();
               // Two paths wrap the starter: the 600 ms timeout posted on the main looper and the
               // trigger stored in the pending record. Both share the started flag, the timeout
               // reference and the pending record passed in here.
               DelayedStartTask starter = new DelayedStartTask(started, pending, handler, timeoutRef, nonce, appId, token,
                     applicationContext, restartIntent);
               DispatchRunnable3 timeout = new DispatchRunnable3(starter, 11);
               timeoutRef.element = timeout;
               handler.postDelayed(timeout, 600L);
               AutoTestMetadataTask trigger = new AutoTestMetadataTask(nonce, handler, starter);
               AtomicReference onReady = pending.action;
               // The trigger is published only while the record is not cancelled. If the release
               // already came before the trigger was set, it runs here; getAndSet(null) lets only
               // one taker of the action invoke it.
               if (!pending.cancelled.get()) {
                  onReady.set(trigger);
                  if (pending.released.get()) {
                     Function0 action = (Function0) onReady.getAndSet(null);
                     if (action != null) {
                        action.invoke();
                     }
                  }
               }
               return true;
            }
            // No listener, or the dispatch was refused: the record is cancelled, and remove(key,
            // value) deletes the entry only if it still maps to this record, not to a newer
            // launch's.
            if (pending.cancelled.compareAndSet(false, true)) {
               pending.action.set(null);
            }
            pendingStarts.remove(nonce, pending);
            String token = slot.launchToken;
            String previousNonce = slot.evictedAppId;
            long previousNonceTime = slot.evictedStartUptimeMillis;
            // The slot is rolled back only if it is still PENDING for this appId and launch token,
            // so a slot another launch has since taken is left alone.
            synchronized (sessionManager) {
               LaunchSession record = (LaunchSession) ((Map) SceDradaBexManager.slots).get(nonce);
               if (record != null && record.state == SlotState.PENDING && Checks.areEqual(record.appId, appId)
                     && Checks.areEqual(record.launchToken, token)) {
                  if (previousNonce != null && previousNonce.length() != 0) {
                     // Give the slot back to the evicted game when there is one; otherwise free it.
                     record.markRunning(previousNonceTime, previousNonce);
                  } else {
                     record.reset();
                  }
               }
            }
            logger.e("SCEGameController",
                  LogFormat.concat("startSCEGame finish reused slot failed, abort appId=", appId, ", process=", nonce));
            return false;
         }
         // Direct start when no process is being evicted. If startActivity throws,
         // cleanPendingSlot gets the slot's process name, appId and token, the error is logged,
         // and false is returned.
         Object result;
         try {
            context.startActivity(intent);
            result = Unit.INSTANCE;
         } catch (Throwable e) {
            result = ResultKt.createFailure(e);
         }
         Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
         if (error != null) {
            SceDradaBexManager.INSTANCE.cleanPendingSlot(slot.processName, appId, slot.launchToken);
            String failedProcess = slot.processName;
            String message = error.getMessage();
            logger.e("SCEGameController",
                  MiscUtils.newBuilderFive("startSCEGame startActivity failed, appId=", appId, ", process=", failedProcess, ", error=")
                  .append(message).toString());
         }
         return !(result instanceof Result.Failure);
      }
      return false;
   }

   /**
    * Broadcasts the stop action limited to this app's package; forceSCEStop is added only for
    * Boolean.TRUE, so null counts as not forced. Slots are then updated for the same appId, which
    * must be non-null.
    */
   @Override
   public final void stopSCEGame(Context context, String appId, Boolean forceSCEStop) {
      Intent intent = new Intent("com.taptap.STOP_SCE_ACTIVITY");
      intent.putExtra("gameId", appId);
      if (Checks.areEqual(forceSCEStop, Boolean.TRUE)) {
         intent.putExtra("forceSCEStop", true);
      }
      intent.setPackage(context.getPackageName());
      context.sendBroadcast(intent);
      SceDradaBexManager sessionManager = SceDradaBexManager.INSTANCE;
      ProcessListener listener = SceDradaBexManager.processListener;
      ArrayList list;
      synchronized (sessionManager) {
         Object slots = SceDradaBexManager.slots;
         list = new ArrayList<>();
         Iterator iterator = ((Map) slots).entrySet().iterator();
         while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            LaunchSession value = (LaunchSession) entry.getValue();
            ProcessStopRequest request = null;
            // Only slots of this appId in PENDING, RUNNING or STOPPING are touched. By ordinal: 0
            // and 3 stay as they are; 1 records a PendingLaunch with the old token in
            // stoppedEntries and resets the slot; 2, only with a listener, becomes STOPPING with a
            // fresh uptime and queues a stop request; any other ordinal throws
            // NoWhenBranchMatchedException.
            if (appId.equals(value.appId)) {
               SlotState state = value.state;
               boolean active = state == SlotState.PENDING || state == SlotState.RUNNING || state == SlotState.STOPPING;
               if (active) {
                  int ordinal = state.ordinal();
                  if (ordinal != 0) {
                     if (ordinal != 1) {
                        if (ordinal != 2) {
                           if (ordinal != 3) {
                              throw new NoWhenBranchMatchedException();
                           }
                        } else if (listener != null) {
                           value.state = SlotState.STOPPING;
                           value.appId = appId;
                           value.launchToken = null;
                           value.startUptimeMillis = SystemClock.uptimeMillis();
                           request = new ProcessStopRequest(key, appId);
                        }
                     } else {
                        SceDradaBexManager.stoppedEntries.put(key, new PendingLaunch(appId, value.launchToken));
                        value.reset();
                     }
                  }
               }
            }
            if (request != null) {
               list.add(request);
            }
         }
      }
      // Requests are gathered under the lock and dispatched after it is released, so listener code
      // never runs while SceDradaBexManager's lock is held.
      if (listener != null) {
         int size = list.size();
         for (int index = 0; index < size; index++) {
            ProcessStopRequest request = (ProcessStopRequest) list.get(index);
            listener.dispatch(request.processName, request.appId);
         }
      }
   }

   @Override
   public final void deleteSCEOrDradaBexAppCacheByLaunchParams(Context context, String launchParams, Function2 callback) {
      // Every path reports through the callback. Only the DradaBex path answers asynchronously.
      if (context == null) {
         callback.invoke(Boolean.FALSE, "context is null");
         return;
      }
      // A null or empty string reports "launchParams is empty"; whitespace-only input passes this
      // check, trims to nothing, stays non-DradaBex and gets the lite-version message instead.
      if (launchParams != null && launchParams.length() != 0) {
         String trimmed = StringsKt.trim((CharSequence) launchParams).toString();
         boolean isDradaBex = false;
         if (trimmed.length() != 0) {
            // Detection order: "dradabex" anywhere, case-insensitive. For JSON,
            // engine_type/engineType equal to dradabex, else a non-blank project id or game URL, else
            // the game_url pattern. Non-JSON uses the pattern alone.
            if (!StringsKt.contains(trimmed, "dradabex", true)) {
               // JSON launch params: look for DradaBex markers in known keys.
               if (StringsKt.startsWith(trimmed, "{", false)) {
                  String engineType = JsonFields.optString(trimmed, "engine_type");
                  if (engineType == null) {
                     engineType = JsonFields.optString(trimmed, "engineType");
                  }
                  if (engineType != null && Intrinsics.areEqual(StringsKt.trim((CharSequence) engineType).toString(), "dradabex")) {
                     isDradaBex = true;
                  } else {
                     String projectId = JsonFields.optString(trimmed, "project_id");
                     if (projectId == null) {
                        projectId = JsonFields.optString(trimmed, "projectId");
                     }
                     if (projectId != null && !StringsKt.isBlank(projectId)) {
                        isDradaBex = true;
                     } else {
                        String gameUrl = JsonFields.optString(trimmed, "game_url");
                        if (gameUrl == null) {
                           gameUrl = JsonFields.optString(trimmed, "gameUrl");
                        }
                        if (gameUrl != null && !StringsKt.isBlank(gameUrl)) {
                           isDradaBex = true;
                        } else {
                           isDradaBex = GAME_URL_PATTERN.toPattern().matcher(trimmed).find();
                        }
                     }
                  }
               } else {
                  // Example: "run --game_url=abc" does not start with "{", and the pattern finds "
                  // --game_url=abc", so it counts as DradaBex.
                  isDradaBex = GAME_URL_PATTERN.toPattern().matcher(trimmed).find();
               }
            } else {
               isDradaBex = true;
            }
         }
         // The connection gets the original, untrimmed launchParams, and the result reaches the
         // caller's callback through ControllerAdapter.
         if (isDradaBex) {
            ControllerAdapter action = new ControllerAdapter(callback);
            ServiceBinder binder = new ServiceBinder(context, 60000L, true, new DispatchLambda(action, 14));
            binder.bindService(new GameServiceConnection(binder, launchParams, action, 2));
            return;
         }
         ContainerLog.logger.w("SCEGameController", "deleteSCEOrDradaBexAppCacheByLaunchParams: is not supported in lite version");
         callback.invoke(Boolean.FALSE, "SCE cache delete is not supported in lite version");
         return;
      }
      callback.invoke(Boolean.FALSE, "launchParams is empty");
   }
}
