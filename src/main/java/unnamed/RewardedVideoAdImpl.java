/*
 * A rewarded video ad for an instant game, built on a native owner handle from LiteAdsCore and a
 * RewardVideoLoader. load, show, destroy, the off methods and the listener setters are not carried
 * out inline. Each is wrapped in a task object (StateBranchTask, AdActionTask or AdDispatch) and
 * posted to the RewardAdDispatcher. The constructor opens a native owner and, when its id is
 * nonzero, registers it for activity lifecycle events. isLoadedReady combines the owner state, the
 * session validity, the loader state and the ad's own isValid check.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAdCloseExtraProvider;
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAdReadyProvider;
import com.taptap.lite.ads.LiteAdsCore;
import kotlin.jvm.functions.Function2;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public final class RewardedVideoAdImpl implements IRewardedVideoAd, IRewardedVideoAdCloseExtraProvider, IRewardedVideoAdReadyProvider {
    /**
     * Null after construction; getCloseExtra returns it unchanged.
     */
    public String closeExtra;
    public RewardVideoLoader adHolder;
    public final RewardAdDispatcher dispatcher;
    public final Boolean enabled;
    public final String extraInfo;
    public Function2 errorListener;
    public String lastMessage;
    /**
     * Null means no session has been recorded. A non-null, invalid session makes isLoadedReady
     * return false.
     */
    public AdData sessionState;
    public int status;
    public String statusMessage;
    public final String slotId;
    public Function0 successListener;
    public Function1 closeListener;
    /**
     * Null when ownerOpen returned 0. Then isAdShowing reports false and isClosed reports true.
     */
    public final AdOwnerCheck ownerHandle;
    public final LifecycleHook lifecycleHook;

    public RewardedVideoAdImpl(Activity activity, IInstantGameInfo iInstantGameInfo, String slotId, Boolean enabled, String extraInfo) {
        RewardAdDispatcher adDispatcher = new RewardAdDispatcher(activity, iInstantGameInfo);
        this.slotId = slotId;
        this.enabled = enabled;
        this.extraInfo = extraInfo;
        this.dispatcher = adDispatcher;
        long ownerId = LiteAdsCore.ownerOpen();
        // An id of 0 is taken to mean no owner was opened, so neither a handle nor a lifecycle
        // registration is made.
        AdOwnerCheck adOwnerCheck = ownerId == 0 ? null : new AdOwnerCheck(ownerId);
        this.ownerHandle = adOwnerCheck;
        if (adOwnerCheck != null) {
            LifecycleListenerRegistry.registerOwner(activity, adOwnerCheck);
        }
        this.lastMessage = "";
        this.lifecycleHook = new LifecycleHook(this, 26);
    }

    /**
     * Reports to the registered error listener if one is set, and always to the call's own fail
     * callback, with null as its middle argument.
     */
    public final void dispatchFail(Function3 fail, int code, String message) {
        Function2 function2 = this.errorListener;
        if (function2 != null) {
            function2.invoke(Integer.valueOf(code), message);
        }
        fail.invoke(Integer.valueOf(code), null, message);
    }

    /**
     * Returns true when a failure was reported and the caller must stop, and false when the
     * session may be used. With no error code, a valid session passes and an invalid one fails
     * with -6. With a code, -6 and -3 each get their own message and any other code gets the
     * default one. For -3 the NshAdsManager ad state is reset before fail(-3, null, message) runs.
     */
    public final boolean handleSession(Function3 fail, AdData adData) {
        Integer num = adData.errorCode;
        String message = "广告未配置";
        if (num == null) {
            if (adData.isValid()) {
                return false;
            }
            dispatchFail(fail, -6, "广告会话已失效");
            return true;
        }
        if (num.intValue() != -6) {
            if (num.intValue() == -3) {
                message = "广告未获隐私同意";
            }
        } else {
            message = "广告会话已失效";
        }
        if (num.intValue() == -3) {
            NshAdsManager.resetAdState();
        }
        dispatchFail(fail, num.intValue(), message);
        return true;
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAdCloseExtraProvider
    public final String getCloseExtra() {
        return this.closeExtra;
    }

    /**
     * A nonzero return from ownerState counts as not showing, whatever the flags hold.
     */
    public final boolean isAdShowing() {
        AdOwnerCheck adOwnerCheck = this.ownerHandle;
        if (adOwnerCheck == null) {
            return false;
        }
        int[] flags = new int[2];
        return LiteAdsCore.ownerState(adOwnerCheck.ownerId, flags) == 0 && flags[1] == 1;
    }

    /**
     * The reverse default: a missing owner or a failed query counts as closed, and so does
     * flags[0] == 1.
     */
    public final boolean isClosed() {
        AdOwnerCheck adOwnerCheck = this.ownerHandle;
        if (adOwnerCheck == null) {
            return true;
        }
        int[] flags = new int[2];
        return LiteAdsCore.ownerState(adOwnerCheck.ownerId, flags) != 0 || flags[0] == 1;
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAdReadyProvider
    public final boolean isLoadedReady() {
        if (isClosed()) {
            return false;
        }
        RewardVideoLoader rewardVideoLoader = this.adHolder;
        if (rewardVideoLoader == null) {
            return false;
        }
        AdData adData = this.sessionState;
        if (adData != null && !adData.isValid()) {
            return false;
        }
        if (!isAdShowing()) {
            return false;
        }
        DirichletRewardVideoAd rewardAd = rewardVideoLoader.rewardAd;
        if (rewardAd == null || rewardVideoLoader.tracker.handle == 0L || rewardVideoLoader.tracker.getState() != AdState.LOADED || NshAdsManager.getNotReadyReason() != null || !rewardVideoLoader.params.isValid()) {
            return false;
        }
        Object valid;
        // A throw from the ad's isValid is caught and counts as not ready instead of reaching the
        // caller.
        try {
            valid = rewardAd.isValid();
        } catch (Throwable th) {
            valid = ResultKt.createFailure(th);
        }
        return (Boolean) (valid instanceof Failure ? Boolean.FALSE : valid);
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void load(Function0 success, Function3 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
        // load and show post the same task type and differ only in the last argument: 0 here and 1
        // in show.
        this.dispatcher.post(new StateBranchTask(this, fail, success, 0));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void offClose() {
        // offClose, offError, offLoad and destroy all post AdActionTask, told apart by 3, 1, 0 and
        // 2.
        this.dispatcher.post(new AdActionTask(this, 3));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void offError() {
        this.dispatcher.post(new AdActionTask(this, 1));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void offLoad() {
        this.dispatcher.post(new AdActionTask(this, 0));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void onClose(Function1 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // onLoad, onError and onClose post an AdDispatch carrying the listener, with kinds 22, 23
        // and 24.
        this.dispatcher.post(new AdDispatch(24, this, listener));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void onError(Function2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.dispatcher.post(new AdDispatch(23, this, listener));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void onLoad(Function0 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.dispatcher.post(new AdDispatch(22, this, listener));
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void show(Function0 success, Function3 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
        this.dispatcher.post(new StateBranchTask(this, fail, success, 1));
    }

    /**
     * Clears the loader and the session together, so isLoadedReady stays false until a new loader
     * is set.
     */
    public final void reset() {
        this.adHolder = null;
        this.sessionState = null;
    }

    @Override // com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
    public final void destroy() {
        this.dispatcher.post(new AdActionTask(this, 2));
    }
}
