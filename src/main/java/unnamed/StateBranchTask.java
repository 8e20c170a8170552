/*
 * Runs one of two ad flows for a RewardedVideoAdImpl and reports failures through a three-argument
 * callback as (code, null, message). Branch 0 prepares a new ad: it drops an expired session,
 * resolves a unit id through LiteAdsCore.placement, builds a RewardVideoLoader, records it as the
 * loader's holder and session, and queues a session widget and a result listener on it. Any other
 * branch value acts on the existing holder. It queues a RewardAdShowTask when that holder reports
 * isAdShowing and resets and reports -4 when it does not. With no holder, it passes fresh ad data
 * to handleSession or reports -4. Both flows fail with -6 when the loader is closed and with -7
 * when no owner handle exists.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

import android.app.Activity;

import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateBranchTask implements Function0 {
    /**
     * 0 selects the preparation flow in invoke, and every other value selects the holder flow.
     */
    public final int branch;
    public final RewardedVideoAdImpl loader;
    public final Function3 callback;
    /**
     * Only passed on to RewardVideoAnswer; invoke never calls it.
     */
    public final Function0 adSupplier;

    public StateBranchTask(RewardedVideoAdImpl loader,
                           Function3 callback,
                           Function0 adSupplier,
                           int branch) {
        this.branch = branch;
        this.loader = loader;
        this.callback = callback;
        this.adSupplier = adSupplier;
    }

    @Override
    public final Object invoke() {
        switch (branch) {
            case 0:
                // A closed loader gets -6 before any state is touched.
                if (loader.isClosed()) {
                    loader.dispatchFail(callback, -6, "广告实例已销毁");
                } else {
                    // A previous session is only dropped here when it is no longer valid.
                    RewardVideoLoader staleHolder = loader.adHolder;
                    AdData staleSession;
                    // staleHolder is kept only when both a holder and a session exist and the
                    // session reports itself invalid.
                    if (staleHolder == null || (staleSession = loader.sessionState) == null || staleSession.isValid()) {
                        staleHolder = null;
                    }
                    if (staleHolder != null) {
                        // The loader is reset and message 20 is queued on the old holder, and then
                        // the closed and showing checks are repeated before going on.
                        loader.reset();
                        staleHolder.runOnMain(new AdDispatch(20, staleHolder, "广告会话已失效"));
                        if (loader.isClosed()) {
                            loader.dispatchFail(callback, -6, "广告实例已销毁");
                            return Unit.INSTANCE;
                        }
                        if (loader.isAdShowing()) {
                            callback.invoke(Integer.valueOf(-5), null, "广告正在加载");
                            return Unit.INSTANCE;
                        }
                    }
                    // -5 while isAdShowing holds, and in that case nothing is reset.
                    if (loader.isAdShowing()) {
                        callback.invoke(Integer.valueOf(-5), null, "广告正在加载");
                    } else {
                        // Clears the loader before a new holder is built.
                        loader.reset();
                        AdOwnerCheck owner = loader.ownerHandle;
                        if (owner == null) {
                            loader.dispatchFail(callback, -7, "广告不可用");
                        } else {
                            RewardAdDispatcher dispatcher = loader.dispatcher;
                            Function0 dataSupplier = (Function0) dispatcher.adDataSupplier;
                            Activity activity = (Activity) dispatcher.activity;
                            // Fresh ad data comes from the dispatcher's supplier on every call;
                            // when handleSession returns true, the request ends here.
                            AdData adData = (AdData) dataSupplier.invoke();

                            if (loader.handleSession(callback, adData)) {
                                return Unit.INSTANCE;
                            }

                            AdTimeWindow timeWindow = adData.timeWindow;
                            String slotId = loader.slotId;
                            String extraInfo = loader.extraInfo;

                            // Configuration orientation 2 is landscape and 1 is portrait; any
                            // other value is sent as an empty string.
                            int orientation = activity.getResources().getConfiguration().orientation;
                            String orientationStr;
                            if (orientation != 2) {
                                orientationStr = orientation == 1 ? "portrait" : null;
                            } else {
                                orientationStr = "landscape";
                            }
                            Long extraValue = adData.extraValue;
                            String extraText = adData.extraText;

                            // Two-slot output arrays that the placement call fills: macroFlags[0]
                            // marks a resolved unit, macroFlags[1] picks its kind, and
                            // macroValue[0] holds the unit id.
                            int[] macroFlags = new int[2];
                            long[] macroValue = new long[2];

                            // Optional inputs go out as a presence flag of 1 or 0 followed by the
                            // value, and absent ones as 0 or an empty string.
                            long startTime = (timeWindow != null) ? timeWindow.startTime : 0L;
                            long endTime = (timeWindow != null) ? timeWindow.endTime : 0L;
                            String displayIdStr = (extraInfo != null) ? extraInfo : "";
                            String orientationValue = (orientationStr != null) ? orientationStr : "";

                            int rc = LiteAdsCore.placement(
                                    (timeWindow != null) ? 1 : 0,
                                    startTime,
                                    endTime,
                                    (extraValue != null) ? 1 : 0,
                                    (extraValue != null) ? extraValue.longValue() : 0L,
                                    slotId,
                                    displayIdStr,
                                    (extraText != null) ? extraText : "",
                                    orientationValue,
                                    macroFlags,
                                    macroValue
                            );

                            String macStr;
                            // A unit counts only when rc is 0 and macroFlags[0] is 1. For example,
                            // flags [1, 1] give kind "default" and [1, 0] give "unit_ids", while a
                            // non-zero rc or flags [0, x] give no unit and fail with -2.
                            if (rc == 0 && macroFlags[0] == 1) {
                                macStr = (macroFlags[1] == 1) ? "default" : "unit_ids";
                            } else {
                                macStr = null;
                            }

                            PlacementResult mac;
                            if (macStr == null) {
                                mac = new DefaultPlacementResult();
                            } else {
                                mac = new UnitIdTarget(macroValue[0], macStr);
                            }

                            if (mac instanceof DefaultPlacementResult) {
                                loader.dispatchFail(callback, -2, "广告未配置(ad_unit_id)");
                            } else {
                                UnitIdTarget target = (UnitIdTarget) mac;
                                // The status fields are cleared, and lastMessage gets a new id
                                // built from "mg", which becomes the new holder's track id.
                                loader.status = 0;
                                loader.statusMessage = null;
                                loader.closeExtra = null;
                                loader.lastMessage = AdSdkConstants.generateId("mg");
                                // adId must parse as a long; a value such as "abc" yields null and
                                // fails with -7.
                                Long adIdL = kotlin.text.StringsKt.toLongOrNull(adData.adId);
                                if (adIdL == null) {
                                    loader.dispatchFail(callback, -7, "广告不可用");
                                } else {
                                    String trackId = loader.lastMessage;

                                    RewardVideoLoader adUnit = new RewardVideoLoader(
                                            activity,
                                            adData,
                                            target.unitId,
                                            trackId,
                                            owner,
                                            adIdL.longValue()
                                    );

                                    // Holder and session are stored before any message is queued,
                                    // so a later invoke sees this holder as current.
                                    loader.adHolder = adUnit;
                                    loader.sessionState = adData;

                                    // Message 21 with the session widget is queued before message
                                    // 19 with the result listener.
                                    RewardAdSession widget = new RewardAdSession(adData, loader, adUnit, 20, false);
                                    adUnit.runOnMain(new AdDispatch(21, adUnit, widget));

                                    RewardVideoAnswer resultListener = new RewardVideoAnswer(loader, adSupplier, adUnit, callback);
                                    adUnit.runOnMain(new AdDispatch(19, adUnit, resultListener));
                                }
                            }
                        }
                    }
                }
                return Unit.INSTANCE;

            default:
                if (loader.isClosed()) {
                    loader.dispatchFail(callback, -6, "广告实例已销毁");
                } else {
                    RewardVideoLoader staleHolder = loader.adHolder;
                    AdData staleSession;
                    // The same expiry test as in the preparation flow.
                    if (staleHolder == null || (staleSession = loader.sessionState) == null || staleSession.isValid()) {
                        staleHolder = null;
                    }
                    if (staleHolder != null) {
                        loader.reset();
                        staleHolder.runOnMain(new AdDispatch(20, staleHolder, "广告会话已失效"));
                        if (loader.isClosed()) {
                            loader.dispatchFail(callback, -6, "广告实例已销毁");
                            return Unit.INSTANCE;
                        }
                        // A holder still present after the reset gets -4 instead of being shown.
                        if (loader.adHolder != null) {
                            callback.invoke(Integer.valueOf(-4), null, "广告尚未填充");
                            return Unit.INSTANCE;
                        }
                    }

                    if (loader.ownerHandle == null) {
                        loader.dispatchFail(callback, -7, "广告不可用");
                    } else {
                        RewardVideoLoader current = loader.adHolder;
                        RewardVideoLoader ready;
                        // A holder counts as ready only while isAdShowing is true.
                        if (current != null && loader.isAdShowing()) {
                            ready = current;
                        } else {
                            ready = null;
                        }

                        // A holder that is not ready is reset and reported as -4.
                        if (current != null && ready == null) {
                            loader.reset();
                            callback.invoke(Integer.valueOf(-4), null, "广告尚未填充");
                        } else if (ready == null) {
                            // With no holder, fresh data goes to handleSession, and -4 follows
                            // when it returns false.
                            AdData adData = (AdData) ((Function0) loader.dispatcher.adDataSupplier).invoke();
                            if (!loader.handleSession(callback, adData)) {
                                callback.invoke(Integer.valueOf(-4), null, "广告尚未填充");
                            }
                        } else {
                            // Here RewardVideoAnswer takes the callback before the holder, which
                            // is the opposite order to the preparation flow; the show task is
                            // queued on the ready holder with false and 0.
                            RewardVideoAnswer renderListener = new RewardVideoAnswer(loader, adSupplier, callback, ready);
                            ready.runOnMain(new RewardAdShowTask(ready, renderListener, false, 0));
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
