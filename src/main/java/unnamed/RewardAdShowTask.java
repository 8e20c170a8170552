/*
 * Makes one attempt to show a loaded ad and reports the outcome to a two-argument callback as a
 * code and a message: 0 with null on success, -4 not filled, -5 already loading, -6 invalid
 * session, -9 show failure, and -3 for missing consent during preload. Kind 0 drives a
 * RewardVideoLoader and its reward video ad, and any other kind drives an AdLoader2 through its
 * onReady and onStart functions. Both paths check the handle, the manager's not-ready reason,
 * session validity and load state before showing. After a successful show, both post a 5-second
 * timeout task on the loader's handler.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

import kotlin.Result;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class RewardAdShowTask implements Function0 {
   public final int kind;
   public final Object target;
   public final Function2 callback;
   /**
    * When true, consent and session failures settle the handle themselves and call the callback
    * directly instead of going through the loader's failure path.
    */
   public final boolean preload;

   public RewardAdShowTask(Object target, Function2 callback, boolean preload, int kind) {
      super();
      this.kind = kind;
      this.target = target;
      this.callback = callback;
      this.preload = preload;
   }

   @Override
   public final Object invoke() {
      Unit done = Unit.INSTANCE;
      switch (this.kind) {
         case 0: {
            RewardVideoLoader loader = (RewardVideoLoader) this.target;
            Function2 callback = this.callback;
            AdInstance tracker = loader.tracker;
            Activity activity = loader.activity;
            long handle = tracker.handle;
            // Proceeds only with a non-zero handle that is showing or has a pending callback;
            // otherwise it reports -6.
            if (handle != 0L && (tracker.isShowing(handle) || loader.pendingCallback != null)) {
               // A stored errorCallback means an earlier request is already waiting on the load,
               // so this one gets -5.
               if (loader.errorCallback != null) {
                  callback.invoke(-5, "广告正在加载");
               } else {
                  // A non-null reason means the manager is not ready; the reason is mapped to the
                  // code and message passed to showAd.
                  String reason = NshAdsManager.getNotReadyReason();
                  if (reason != null) {
                     if (reason.equals("consent")) {
                        NshAdsManager.resetAdState();
                        // During preload, a consent failure ends here with -3 after the handle is
                        // released; otherwise it falls through to showAd with the mapped code.
                        if (this.preload) {
                           loader.release(tracker.handle);
                           callback.invoke(-3, "广告未获隐私同意");
                           return done;
                        }
                     }

                     loader.showAd(RewardVideoLoader.mapErrorCode(reason), RewardVideoLoader.mapErrorMessage(reason), tracker.handle, callback);
                  } else if (!loader.params.isValid()) {
                     if (this.preload) {
                        loader.release(tracker.handle);
                        callback.invoke(-6, "广告会话已失效");
                     } else {
                        loader.showAd(-6, "广告会话已失效", tracker.handle, callback);
                     }
                  } else if (tracker.getState() == AdState.LOADING) {
                     // While loading, the callback is parked and no result is sent yet.
                     loader.errorCallback = callback;
                  } else {
                     DirichletRewardVideoAd rewardAd = loader.rewardAd;
                     if (rewardAd == null) {
                        callback.invoke(-4, "广告尚未填充");
                     } else {
                        // Failures are kept as result values instead of being rethrown.
                        Object valid;
                        try {
                           valid = rewardAd.isValid();
                        } catch (Throwable t) {
                           valid = ResultKt.createFailure(t);
                        }

                        // A thrown validity check counts as not valid, and the activity must still
                        // be alive.
                        if ((Boolean) (valid instanceof Result.Failure ? Boolean.FALSE : valid)
                              && !activity.isFinishing() && !activity.isDestroyed()) {
                           if (!AdInstance.show(tracker)) {
                              callback.invoke(-4, "广告尚未填充");
                           } else {
                              // Captured after the show so that the listener, the timeout and the
                              // recheck below all refer to this showing.
                              long showHandle = tracker.handle;
                              // Reset before the SDK call and read after it to decide whether to
                              // arm the timeout.
                              loader.destroyed = false;
                              RewardAdListener listener = new RewardAdListener(loader, showHandle);
                              Object shown;
                              try {
                                 rewardAd.setRewardAdInteractionListener(listener);
                                 rewardAd.showRewardVideoAd(activity);
                                 shown = done;
                              } catch (Throwable t) {
                                 shown = ResultKt.createFailure(t);
                              }

                              // A thrown show is logged and routed to showAd with -9; the Failure
                              // check below then skips the success path.
                              if (ResultWrapper.exceptionOrNull(shown) != null) {
                                 Log.w("NshAds", "sdk_show_threw");
                                 loader.showAd(-9, "广告展示失败", showHandle, callback);
                              }

                              if (!(shown instanceof Result.Failure)) {
                                 // If the tracker no longer reports this handle as showing, the
                                 // show counts as failed and any delayed task is cancelled.
                                 if (!tracker.isShowing(showHandle)) {
                                    loader.cancelDelayedTask();
                                    callback.invoke(-9, "广告展示失败");
                                 } else {
                                    if (!loader.destroyed) {
                                       // Any earlier delayed task is cancelled first, so the new
                                       // 5000 ms timeout of kind 4 replaces it.
                                       loader.cancelDelayedTask();
                                       DispatchTask7 timeout = new DispatchTask7(loader, showHandle, 4);
                                       loader.timeoutRunnable = timeout;
                                       loader.handler.postDelayed(timeout, 5000L);
                                    }

                                    // Success is reported as soon as the show starts, not when the
                                    // ad closes.
                                    callback.invoke(0, null);
                                 }
                              }
                           }
                        } else {
                           // Reached when the ad is not valid or the activity is finishing or
                           // destroyed.
                           loader.showAd(-9, "广告展示失败", tracker.handle, callback);
                        }
                     }
                  }
               }
            } else {
               String message;
               // With no usable handle, both branches report -6 and differ only in the message.
               if (this.preload) {
                  message = "广告会话已失效";
               } else {
                  message = "广告实例已销毁";
               }

               callback.invoke(-6, message);
            }

            return done;
         }
         default: {
            AdLoader2 loader = (AdLoader2) this.target;
            Function2 callback = this.callback;
            AdInstance tracker = loader.tracker;
            Activity activity = loader.activity;
            long handle = tracker.handle;
            // Unlike kind 0, a pending callback does not count here: the handle must be non-zero
            // and showing, or the result is -4.
            if (handle != 0L && tracker.isShowing(handle)) {
               if (loader.onFailed != null) {
                  callback.invoke(-5, "广告正在加载");
               } else {
                  String reason = NshAdsManager.getNotReadyReason();
                  if (reason != null) {
                     if (reason.equals("consent")) {
                        // This path has no preload branch for consent, so every reason goes
                        // through failThen.
                        NshAdsManager.resetAdState();
                     }

                     loader.failThen(AdLoader2.code(reason), AdLoader2.errorMessageOf(reason), tracker.handle, callback);
                  } else if (!loader.config.isValid()) {
                     if (this.preload) {
                        // Preload settles the handle through deliverResult and also calls the
                        // callback directly.
                        loader.deliverResult(-6, tracker.handle, "广告会话已失效");
                        callback.invoke(-6, "广告会话已失效");
                     } else {
                        loader.failThen(-6, "广告会话已失效", tracker.handle, callback);
                     }
                  } else if (tracker.getState() == AdState.LOADING) {
                     // Parks the callback in onFailed while loading; no result is sent yet.
                     loader.onFailed = callback;
                  } else {
                     // A reshow needs retryEnabled and a tracker that is already showing, and it
                     // skips AdInstance.show.
                     boolean reshow = loader.retryEnabled && tracker.getState() == AdState.SHOWING;

                     if (reshow || tracker.getState() == AdState.LOADED) {
                        Object ready;
                        try {
                           // onReady decides readiness, and a thrown exception counts as not
                           // ready.
                           ready = (Boolean) loader.onReady.invoke();
                        } catch (Throwable t) {
                           ready = ResultKt.createFailure(t);
                        }

                        if ((Boolean) (ready instanceof Result.Failure ? Boolean.FALSE : ready)
                              && !activity.isFinishing() && !activity.isDestroyed()) {
                           if (!reshow && !AdInstance.show(tracker)) {
                              callback.invoke(-4, "广告尚未填充");
                              return done;
                           }

                           long showHandle = tracker.handle;
                           // Cleared before onStart and read after it: the timeout is armed only
                           // if finished is still false and the loader is cancelable.
                           loader.finished = false;
                           Object shown;
                           try {
                              loader.onStart.invoke();
                              shown = done;
                           } catch (Throwable t) {
                              shown = ResultKt.createFailure(t);
                           }

                           if (ResultWrapper.exceptionOrNull(shown) != null) {
                              // A thrown onStart goes through failThen with -9, and the success
                              // path below is skipped.
                              loader.failThen(-9, "广告展示失败", showHandle, callback);
                           }

                           if (!(shown instanceof Result.Failure)) {
                              if (!tracker.isShowing(showHandle)) {
                                 loader.cancelPendingTask();
                                 callback.invoke(-9, "广告展示失败");
                                 return done;
                              }

                              if (loader.cancelable && !loader.finished) {
                                 loader.cancelPendingTask();
                                 DispatchTask7 timeout = new DispatchTask7(loader, showHandle, 5);
                                 loader.timeoutTask = timeout;
                                 loader.mainHandler.postDelayed(timeout, 5000L);
                              }

                              callback.invoke(0, null);
                           }

                           return done;
                        }
                     }

                     // Reached when neither LOADED nor a reshow applies, when onReady is false or
                     // fails, or when the activity is finishing or destroyed.
                     loader.failThen(-9, "广告展示失败", tracker.handle, callback);
                  }
               }
            } else {
               callback.invoke(-4, "广告尚未填充");
            }

            return done;
         }
      }
   }
}
