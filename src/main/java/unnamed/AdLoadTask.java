/*
 * Runs one deferred ad load against either a RewardVideoLoader (kind 0) or an AdLoader2 (any other
 * kind), and returns Unit. Each branch does nothing unless the tracker still reports requestId as
 * showing. It then rejects an uninitialized SDK, an invalid session or a missing native ad
 * instance through onLoadFailed or onTimeout. Otherwise it records a start time, binds the session
 * to NshAdsManager and starts the load. Any exception thrown while doing so becomes onLoadFailed
 * with code -8.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.DirichletAdNative;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 loads a reward video through RewardVideoLoader. Any other value runs AdLoader2's
 * load listener (its DirichletAdLoader).
 */
public final class AdLoadTask implements Function0 {

  public final int kind;

  /**
   * Cast to RewardVideoLoader or AdLoader2 according to kind, so a target of the wrong type makes
   * invoke throw ClassCastException.
   */
  public final Object target;

  /**
   * Id of the request this task was created for, checked against the tracker before any work is
   * done.
   */
  public final long requestId;

  /**
   * Captured when the task is created; false fails the load with code -7 without calling the SDK.
   */
  public final boolean sdkInitialized;

  public AdLoadTask(Object target, long requestId, boolean sdkInitialized, int kind) {
    this.kind = kind;
    this.target = target;
    this.requestId = requestId;
    this.sdkInitialized = sdkInitialized;
  }

  @Override
  public final Object invoke() {
    int kind = this.kind;
    Unit unit = Unit.INSTANCE;
    boolean sdkInitialized = this.sdkInitialized;
    long requestId = this.requestId;
    Object target = this.target;
    switch (kind) {
      case 0: {
        RewardVideoLoader loader = (RewardVideoLoader) target;
        AdInstance tracker = loader.tracker;
        AdData session = loader.params;
        // When the tracker no longer reports requestId as showing, invoke returns Unit without any
        // callback.
        if (tracker.isShowing(requestId)) {
          if (!sdkInitialized) {
            // This branch reports against tracker.handle. The other branch reports against
            // requestId.
            loader.onLoadFailed(-7, tracker.handle, "\u5e7f\u544a SDK \u521d\u59cb\u5316\u5931\u8d25");
          } else if (!session.isValid()) {
            // An invalid session is reported as a timeout, not as a failure, and only if the
            // tracker still shows its current handle.
            long currentId = tracker.handle;
            if (tracker.isShowing(currentId)) {
              loader.onTimeout(currentId, "\u5e7f\u544a\u4f1a\u8bdd\u5df2\u5931\u6548");
            }
          } else {
            NshAdsManager manager = NshAdsManager.INSTANCE;
            // A null native instance is handled like a failed SDK init, with code -7.
            DirichletAdNative adNative = NshAdsManager.getAdNative(loader.activity);
            if (adNative == null) {
              loader.onLoadFailed(-7, tracker.handle, "\u5e7f\u544a SDK \u521d\u59cb\u5316\u5931\u8d25");
            } else {
              // The listener carries requestId so that later SDK callbacks can be tied to this
              // request.
              RewardVideoListenerAdapter listener = new RewardVideoListenerAdapter(loader, requestId);
              // The start time comes from the monotonic elapsedRealtime clock and is set just
              // before the load call.
              loader.loadStartTime = SystemClock.elapsedRealtime();
              Object result;
              try {
                NshAdsManager.bindSession(session.sessionId, session.sessionToken);
                adNative.loadRewardVideoAd(loader.buildRequest(), listener);
                result = unit;
              } catch (Throwable e) {
                result = ResultWrapper.createFailure(e);
              }
              // A non-null exception means bindSession, buildRequest or loadRewardVideoAd threw,
              // so the load is reported failed with -8 against tracker.handle.
              if (ResultWrapper.exceptionOrNull(result) != null) {
                Log.w("NshAds", "sdk_load_threw");
                loader.onLoadFailed(-8, tracker.handle, "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
              }
            }
          }
        }
        return unit;
      }
      default: {
        AdLoader2 loader = (AdLoader2) target;
        AdInstance tracker = loader.tracker;
        AdData session = loader.config;
        if (tracker.isShowing(requestId)) {
          if (!sdkInitialized) {
            // Unlike the reward video branch, every failure in this branch is reported against
            // requestId.
            loader.onLoadFailed(-7, requestId, "\u5e7f\u544a SDK \u521d\u59cb\u5316\u5931\u8d25");
          } else if (!session.isValid()) {
            // Here an invalid session is a failure with code -6, not a timeout.
            loader.onLoadFailed(-6, requestId, "\u5e7f\u544a\u4f1a\u8bdd\u5df2\u5931\u6548");
          } else {
            NshAdsManager manager = NshAdsManager.INSTANCE;
            DirichletAdNative adNative = NshAdsManager.getAdNative(loader.activity);
            if (adNative == null) {
              loader.onLoadFailed(-7, requestId, "\u5e7f\u544a SDK \u521d\u59cb\u5316\u5931\u8d25");
            } else {
              loader.requestStartTime = SystemClock.elapsedRealtime();
              Object result;
              try {
                NshAdsManager.bindSession(session.sessionId, session.sessionToken);
                // The load itself is delegated to loader.listener, which receives the native
                // instance, the built request and requestId.
                loader.listener.invoke(adNative, loader.buildRequest(), requestId);
                result = unit;
              } catch (Throwable e) {
                result = ResultWrapper.createFailure(e);
              }
              // A throw from bindSession, buildRequest or the listener gives code -8.
              if (ResultWrapper.exceptionOrNull(result) != null) {
                loader.onLoadFailed(-8, requestId, "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
              }
            }
          }
        }
        return unit;
      }
    }
  }
}
