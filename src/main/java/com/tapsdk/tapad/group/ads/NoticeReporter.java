package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ArgumentTask;
import unnamed.DeferredTask3;
import unnamed.WinPriceNotifier;
import unnamed.DispatchAdapter;
import unnamed.DispatchTask;
import unnamed.GameTaskRunnable;
import unnamed.LoadErrorTask;
import unnamed.TapAdCallbackAdapter;
import unnamed.MultiSourceAdapter;
import unnamed.NoticeResultTask;
import unnamed.ProviderNoticeTask;
import unnamed.RunnableDispatcher;
import unnamed.RuntimeAdapter;

/**
 * Reports tracking facts to the mediation runtime. Win and loss notices reach the network session
 * either directly or after the runtime bridge decides the provider should be notified.
 */
public final class NoticeReporter
{
  public final ScreenshotCapture state = new ScreenshotCapture();
  
  public static void noop() {}
  
  public final void reportLoadSuccess(AdData ad, AdNetworkType networkType)
  {
    MediationRuntimeBridge.reportFacts(14, buildTrackingMap(ad, 0, "", null, null));
    dispatchNotice(ad, true, true, null, new ProviderNoticeTask(this, ad, networkType, 0));
  }
  
  /**
   * Builds the fact map shared by all reports. error_code is added only when non-zero. error_msg
   * is added when the message is non-empty or the code is non-zero, so code 5 with an empty
   * message gives error_msg "" and no hash.
   */
  public static HashMap buildTrackingMap(AdData ad, int errorCode, String errorMsg, Activity activity, View view)
  {
    HashMap trackingMap = new HashMap();
    trackingMap.put("ad_track_id", ad.getTrackId());
    if (errorCode != 0) {
      trackingMap.put("error_code", Integer.valueOf(errorCode));
    }
    if ((!TextUtils.isEmpty(errorMsg)) || (errorCode != 0))
    {
      trackingMap.put("error_msg", errorMsg);
      if (!TextUtils.isEmpty(errorMsg)) {
        trackingMap.put("error_msg_hash", Integer.valueOf(errorMsg.hashCode()));
      }
    }
    if ((activity != null) && (activity.getComponentName() != null)) {
      trackingMap.put("activity_name", activity.getComponentName().getClassName());
    }
    if (view != null)
    {
      trackingMap.put("width", Integer.valueOf(view.getMeasuredWidth()));
      trackingMap.put("height", Integer.valueOf(view.getMeasuredHeight()));
    }
    if ((ad instanceof SplashAd))
    {
      SplashAd splashAd = (SplashAd)ad;
      trackingMap.put("__d_native_splash", Boolean.TRUE);
      Object viewTag;
      if (view == null) {
        viewTag = null;
      } else {
        viewTag = view.getTag();
      }
      // The tag is sent only when it is a String. Any other tag, or no view, sends "".
      trackingMap.put("__d_splash_view_tag", !(viewTag instanceof String) ? "" : viewTag);
      trackingMap.put("__d_splash_view_orientation",
          Integer.valueOf((view != null) && (view.getResources() != null) ? view.getResources().getConfiguration().orientation : 0));
      trackingMap.put("__d_splash_close_position", splashAd.closePosition);
      long expireUptime = splashAd.expireUptimeMillis;
      // Gives 0 when no expiry is set or it has passed. For example, expiry at uptime 10000 with
      // the clock at 7500 gives 2500.
      trackingMap.put("__d_splash_remaining_ms", Long.valueOf(expireUptime <= 0L ? 0L : Math.max(0L, expireUptime - SystemClock.uptimeMillis())));
      trackingMap.put("__d_splash_render_duration_ms", Long.valueOf(Math.max(0L, splashAd.renderDurationMs)));
      // Uses wall-clock time, unlike the remaining time, which uses uptime. It stays 0 until
      // shownAtMillis is set.
      trackingMap.put("__d_splash_view_duration_ms",
          Long.valueOf(splashAd.shownAtMillis > 0L ? Math.max(0L, System.currentTimeMillis() - splashAd.shownAtMillis) : 0L));
      // -1 is reported for either value when the native ad throws.
      int imageMode = -1;
      int interactionType = -1;
      try
      {
        interactionType = splashAd.nativeAd.getInteractionType();
      }
      catch (Throwable localThrowable) {}
      trackingMap.put("interaction_type", Integer.valueOf(interactionType));
      try
      {
        imageMode = splashAd.nativeAd.getImageMode();
      }
      catch (Throwable localThrowable) {}
      trackingMap.put("image_mode", Integer.valueOf(imageMode));
      SplashAd.putViewInfo(trackingMap, "native_splash_view", view);
    }
    return trackingMap;
  }
  
  public static HashMap buildVideoTrackingMap(AdSessionBase ad)
  {
    HashMap localHashMap = buildTrackingMap(ad, 0, "", null, null);
    AdapterAdSession localAdapterAdSession = ad.session;
    if ((localAdapterAdSession instanceof AdapterNativeCreativeSession))
    {
      long durationMillis = ((AdapterNativeCreativeSession)localAdapterAdSession).getDurationMillis();
      // video_duration is added only for a positive duration.
      if (durationMillis > 0L) {
        localHashMap.put("video_duration", Long.valueOf(durationMillis));
      }
    }
    return localHashMap;
  }
  
  /**
   * Without a payload the loss carries the bid's winning price and the encoded reason. A payload
   * overrides the price, turns provider_loss_reason into an int string when present, and adds
   * provider_source, which defaults to "". The bidder is always the encoded network name.
   */
  public static void sendLossNotice(AdData ad, JSONObject payload, String lossReason, AdNetworkType networkType)
  {
    long winningPrice = ad.bidInfo.winningPrice;
    String encodedReason = NoticeEncoder.encodeReason(lossReason);
    String encodedBidder = NoticeEncoder.encodeBidder(networkType != null ? networkType.getName() : "");
    if (payload == null)
    {
      ((AdSessionBase)ad).session.sendLoss(winningPrice, encodedReason, encodedBidder);
      return;
    }
    long noticePrice = payload.optLong("winning_price", winningPrice);
    String noticeReason = payload.has("provider_loss_reason") ? String.valueOf(payload.optInt("provider_loss_reason")) : encodedReason;
    String providerSource = payload.optString("provider_source", "");
    ((AdSessionBase)ad).session.sendLoss(noticePrice, noticeReason, encodedBidder, providerSource);
  }
  
  public static void reportViewEvent(AdData ad, View view)
  {
    MediationRuntimeBridge.reportFacts(7, buildTrackingMap(ad, 0, "", null, view));
  }
  
  public static void reportActivityEvent(AdData ad, Activity activity)
  {
    MediationRuntimeBridge.reportFacts(13, buildTrackingMap(ad, 0, "", activity, null));
  }
  
  public static HashMap buildDownloadMap(AdData ad, long apkSize, long totalBytes, long currBytes, String appName, String fileName, int stateCode, String errorMsg)
  {
    HashMap localHashMap = buildTrackingMap(ad, stateCode, errorMsg, null, null);
    localHashMap.put("apk_size", Long.valueOf(apkSize));
    localHashMap.put("download_app_name", appName);
    localHashMap.put("download_total_bytes", Long.valueOf(totalBytes));
    localHashMap.put("download_total_curr_bytes", Long.valueOf(currBytes));
    localHashMap.put("download_file_name", fileName);
    return localHashMap;
  }
  
  public final void reportExposure(AdData ad, AdNetworkType networkType)
  {
    MediationRuntimeBridge.reportFacts(9, buildTrackingMap(ad, 0, "", null, null));
    dispatchNotice(ad, true, false, null, new ProviderNoticeTask(this, ad, networkType, 1));
  }
  
  public final void reportLossBid(AdData ad, String lossReason, AdNetworkType networkType, JSONObject paramJSONObject)
  {
    HashMap localHashMap = buildTrackingMap(ad, 0, "", null, null);
    localHashMap.put("is_win", Boolean.FALSE);
    localHashMap.put("loss_reason", lossReason);
    localHashMap.put("win_bidder", networkType != null ? networkType.getName() : "");
    // The loss notice runs inside captureNotice, together with this fact map.
    captureNotice(localHashMap, new LoadErrorTask(ad, paramJSONObject, lossReason, networkType, 22));
  }
  
  public final void reportWinBid(AdData ad, AdNetworkType networkType, JSONObject paramJSONObject)
  {
    HashMap localHashMap = buildTrackingMap(ad, 0, "", null, null);
    localHashMap.put("is_win", Boolean.TRUE);
    captureNotice(localHashMap, new ArgumentTask(ad, paramJSONObject, networkType, 21));
  }
  
  public final void reportLossWithPrice(AdData ad, long firstPrice, String winnerSdkName, String lossReason, JSONObject paramJSONObject)
  {
    HashMap localHashMap = buildTrackingMap(ad, 0, "", null, null);
    localHashMap.put("is_win", Boolean.FALSE);
    localHashMap.put("first_price", Long.valueOf(firstPrice));
    localHashMap.put("win_bidder", winnerSdkName);
    localHashMap.put("loss_reason", lossReason);
    captureNotice(localHashMap, new DeferredTask3(ad, paramJSONObject, firstPrice, lossReason, winnerSdkName));
  }
  
  public final void reportWinWithPrice(AdData ad, long secondPrice, JSONObject paramJSONObject)
  {
    HashMap localHashMap = buildTrackingMap(ad, 0, "", null, null);
    localHashMap.put("is_win", Boolean.TRUE);
    localHashMap.put("second_price", Long.valueOf(secondPrice));
    captureNotice(localHashMap, new DispatchTask(ad, paramJSONObject, secondPrice, 7));
  }
  
  public final void reportSettlementLoss(AdData ad, long firstPrice, String lossReason, String winnerSdkName)
  {
    HashMap trackingMap = buildTrackingMap(ad, 0, "", null, null);
    trackingMap.put("win_price", Long.valueOf(firstPrice));
    // Null reason and winner are sent as "" in both the fact map and the notice payload.
    trackingMap.put("loss_reason", lossReason == null ? "" : lossReason);
    trackingMap.put("win_bidder", winnerSdkName == null ? "" : winnerSdkName);
    MediationRuntimeBridge.reportFacts(32, trackingMap);
    HashMap noticeMap = new HashMap();
    noticeMap.put("winning_price", Long.valueOf(firstPrice));
    noticeMap.put("loss_reason", lossReason == null ? "" : lossReason);
    noticeMap.put("winner_name", winnerSdkName != null ? winnerSdkName : "");
    // The JSON payload the bridge hands back becomes the payload for reportLossWithPrice.
    dispatchNotice(ad, false, false, new JSONObject(noticeMap),
        payload -> reportLossWithPrice(ad, firstPrice, winnerSdkName, lossReason, payload));
  }
  
  public final void reportSecondPrice(AdData ad, long highestLosingPrice)
  {
    HashMap localHashMap = buildTrackingMap(ad, 0, "", null, null);
    localHashMap.put("second_price", Long.valueOf(highestLosingPrice));
    MediationRuntimeBridge.reportFacts(33, localHashMap);
    HashMap noticeMap = new HashMap();
    noticeMap.put("highest_losing_price", Long.valueOf(highestLosingPrice));
    dispatchNotice(ad, false, true, new JSONObject(noticeMap), new WinPriceNotifier(this, ad, highestLosingPrice, 4));
  }
  
  /**
   * Payload keys override the bid's highest losing price and own price. Missing keys, or no
   * payload, fall back to the bid values.
   */
  public static void sendWinNotice(AdData ad, JSONObject payload, AdNetworkType networkType)
  {
    long defaultLosingPrice = ad.bidInfo.highestLosingPrice;
    long defaultWinningPrice = ad.bidInfo.ownPrice;
    String bidderName = networkType == null ? "" : networkType.getName();
    long losingPrice = payload != null ? payload.optLong("highest_losing_price", defaultLosingPrice) : defaultLosingPrice;
    long winningPrice = payload != null ? payload.optLong("winning_price", defaultWinningPrice) : defaultWinningPrice;
    ((AdSessionBase)ad).session.sendWin(losingPrice, winningPrice, bidderName);
  }
  
  public static void sendWinNoticeWithPrice(AdData ad, JSONObject payload, long highestLosingPrice)
  {
    long defaultWinningPrice = ad.bidInfo.ownPrice;
    long losingPrice = payload != null ? payload.optLong("highest_losing_price", highestLosingPrice) : highestLosingPrice;
    long winningPrice = payload != null ? payload.optLong("winning_price", defaultWinningPrice) : defaultWinningPrice;
    ((AdSessionBase)ad).session.sendWin(losingPrice, winningPrice, "");
  }
  
  /**
   * The reported flag is set even without a track id. Only the fact report is skipped.
   */
  public final void markExposed(AdSessionBase ad)
  {
    this.state.reported = true;
    String trackingId = ad.getTrackId();
    if ((trackingId == null) || (trackingId.isEmpty())) {
      return;
    }
    MediationRuntimeBridge.reportFacts(15, buildTrackingMap(ad, 0, "", null, null));
  }
  
  public final void captureNotice(HashMap params, Runnable notice)
  {
    ProviderNoticeTrace.capture(notice, new DispatchAdapter(12, this, params));
  }
  
  public final void reportParams(Map params, String providerParams)
  {
    if (providerParams != null) {
      params.put("provider_params", providerParams);
    }
    MediationRuntimeBridge.reportFacts(24, params);
  }
  
  public static void sendLossWithReason(AdData ad, JSONObject payload, long price, String lossReason, String winnerName)
  {
    String encodedBidder = NoticeEncoder.encodeBidder(winnerName);
    if (payload == null)
    {
      ((AdSessionBase)ad).session.sendLoss(price, lossReason, encodedBidder);
      return;
    }
    long noticePrice = payload.optLong("winning_price", price);
    String noticeReason = payload.has("provider_loss_reason") ? String.valueOf(payload.optInt("provider_loss_reason")) : lossReason;
    String providerSource = payload.optString("provider_source", "");
    ((AdSessionBase)ad).session.sendLoss(noticePrice, noticeReason, encodedBidder, providerSource);
  }
  
  /**
   * Failures are swallowed so tracing never interrupts the notice flow.
   */
  public static void reportNoticeTrace(AdData ad, boolean settlement, boolean win, String reason)
  {
    try
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("ad_track_id", ad.getTrackId());
      localHashMap.put("notice_phase", settlement ? "settlement" : "media");
      localHashMap.put("notice_win", Boolean.valueOf(win));
      localHashMap.put("notice_reason", reason);
      MediationRuntimeBridge.reportFacts(80, localHashMap);
    }
    catch (Throwable localThrowable) {}
  }
  
  /**
   * settlement picks the "settlement" or "media" phase in the trace, and win is passed through to
   * both the bridge and the trace.
   */
  public static void dispatchNotice(AdData ad, boolean settlement, boolean win, JSONObject payload, ProviderNotifier complete)
  {
    DirichletRuntime runtime = DirichletRuntime.getInstance();
    invokeBridge(ad, () -> RuntimeBridge.requestNotice(ad.getTrackId(), settlement, win, payload), new RuntimeAdapter(runtime),
        new MultiSourceAdapter(20), complete,
        (AdapterConsumer<String>) status -> reportNoticeTrace(ad, settlement, win, status));
  }
  
  /**
   * Runs inline on the runtime's worker thread. Otherwise the return value tells whether the task
   * could be queued.
   */
  public static boolean runOrQueue(DirichletRuntime runtime, Runnable task)
  {
    if (runtime.isOnWorkerThread())
    {
      task.run();
      return true;
    }
    return runtime.postToWorker(task);
  }
  
  /**
   * When the dispatcher refuses or throws, bridge_unavailable is reported and the finish task runs
   * here, so it still runs although the bridge never does.
   */
  public static void invokeBridge(AdData ad, NoticeSupplier bridgeRequest, NoticeDispatcher source, AdapterConsumer deliver, ProviderNotifier requester, AdapterConsumer reporter)
  {
    // Sessions supply their own adapter task. Any other ad gets a new GameTaskRunnable.
    Runnable adapterTask = (ad instanceof AdSessionBase) ? ((AdSessionBase)ad).getAdapterTask() : new GameTaskRunnable(17);
    TapAdCallbackAdapter statusConsumer = new TapAdCallbackAdapter(reporter, 26);
    RunnableDispatcher finishTask = new RunnableDispatcher(2, adapterTask);
    NoticeResultTask resultTask = new NoticeResultTask(bridgeRequest, statusConsumer, adapterTask, ad, deliver, requester, finishTask, 1);
    try
    {
      if (source.dispatch(resultTask)) {
        return;
      }
    }
    catch (Throwable localThrowable) {}
    statusConsumer.accept("bridge_unavailable");
    finishTask.run();
  }
  
  public static void acceptSafely(AdapterConsumer consumer, String status)
  {
    try
    {
      consumer.accept(status);
    }
    catch (Throwable localThrowable) {}
  }
  
  public static void runSafely(Runnable action)
  {
    if (action != null)
    {
      try
      {
        action.run();
      }
      catch (Throwable localThrowable) {}
    }
  }
  
  /**
   * Every path that does not hand off to deliver runs done before returning. The handed-off task
   * is given done.
   */
  public static void handleNoticeResult(NoticeSupplier source, AdapterConsumer reporter, Runnable adapterTask, AdData ad, AdapterConsumer deliver, ProviderNotifier requester, Runnable done)
  {
    JSONObject providerNotice = null;
    boolean shouldDeliver = false;
    try
    {
      JSONObject response = source.get();
      // A null response is reported without returning early. The checks below all skip on null, so
      // nothing is delivered.
      if (response == null) {
        reporter.accept("bridge_unavailable");
      }
      if ((response != null) && (!response.isNull("provider_notice_error"))) {
        response.optString("provider_notice_error");
      }
      if ((response != null) && (response.optBoolean("notify_provider", false)))
      {
        // A null adapter task means the adapter is gone and the notice cannot be sent.
        if (adapterTask == null)
        {
          reporter.accept("adapter_released");
        }
        else
        {
          providerNotice = response.optJSONObject("provider_notice");
          // GDT needs the full set of provider notice parameters
          if ((ad.getNetworkType() != AdNetworkType.AD_GDT) || ((providerNotice != null) && (providerNotice.has("winning_price"))
              && (providerNotice.has("highest_losing_price")) && (providerNotice.has("provider_source"))
              && (providerNotice.has("provider_loss_reason")))) {
            shouldDeliver = true;
          } else {
            reporter.accept("missing_parameters");
          }
        }
      }
    }
    catch (Throwable localThrowable)
    {
      // done still runs through the finally block if the reporter itself throws.
      try
      {
        reporter.accept("bridge_unavailable");
      }
      finally
      {
        done.run();
      }
      return;
    }
    if (!shouldDeliver)
    {
      done.run();
      return;
    }
    try
    {
      deliver.accept(new LoadErrorTask(requester, providerNotice, reporter, done, 23));
      return;
    }
    catch (Throwable localThrowable) {}
    try
    {
      reporter.accept("bridge_unavailable");
    }
    finally
    {
      done.run();
    }
  }
  
  public static void invokeAdapter(ProviderNotifier requester, JSONObject requestParams)
  {
    requester.send(requestParams);
  }
  
  /**
   * Maps the adapter outcome to a status: adapter_returned, adapter_unsupported for
   * UnsupportedOperationException, otherwise adapter_exception. A throwing reporter is ignored,
   * and done runs afterwards.
   */
  public static void invokeAdapterSafely(ProviderNotifier requester, JSONObject requestParams, AdapterConsumer reporter, Runnable done)
  {
    String status;
    try
    {
      invokeAdapter(requester, requestParams);
      status = "adapter_returned";
    }
    catch (Throwable adapterError)
    {
      try
      {
        status = adapterError instanceof UnsupportedOperationException ? "adapter_unsupported" : "adapter_exception";
      }
      catch (Throwable statusError)
      {
        done.run();
        throw statusError;
      }
    }
    try
    {
      reporter.accept(status);
    }
    catch (Throwable localThrowable) {}
    done.run();
  }
}
