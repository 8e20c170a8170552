/*
 * Runs one of three deferred callbacks, chosen by kind, with a reward-video show result or a
 * login-required notice. The first two constructors feed an ad outcome into success or failure
 * callbacks, releasing the loader's tracker handle and resetting the ad on failure. The third
 * sends a view event and resolves a pending host reply. Fields are typed Object because each kind
 * stores different types in them and invoke casts them back, so what a field holds depends on
 * which constructor ran.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.ResultKt;

public final class AdShowTask2 implements Function0 {
    /**
     * Selects the branch in invoke: 0 and 1 are the ad paths, and any other value takes the login
     * path.
     */
    public final int kind;
    public final int errorCode;
    public final Object onShown;
    public final Object onFailed;
    public final String message;
    public final Object session;
    public final Object adState;

    /**
     * Builds kind 1; adSlot must be a RewardVideoLoader whenever errorCode is not 0, -4 or -5,
     * since invoke casts it in order to release it.
     */
    public AdShowTask2(int errorCode, Function0 noArgFunction, Function3 tripleArgFunction, String message, AdSlot2 adSlot, RewardedVideoAdImpl rewardedVideoAdImpl) {
        this.kind = 1;
        this.errorCode = errorCode;
        this.onShown = noArgFunction;
        this.onFailed = tripleArgFunction;
        this.message = message;
        this.adState = adSlot;
        this.session = rewardedVideoAdImpl;
    }

    public AdShowTask2(int errorCode, RewardedVideoAdImpl rewardedVideoAdImpl, Function0 noArgFunction, RewardVideoLoader rewardVideoLoader, Function3 tripleArgFunction, String message) {
        this.kind = 0;
        this.errorCode = errorCode;
        this.session = rewardedVideoAdImpl;
        this.onShown = noArgFunction;
        this.adState = rewardVideoLoader;
        this.onFailed = tripleArgFunction;
        this.message = message;
    }

    /**
     * Builds kind 2 by reusing fields: requestToken goes in onShown, generation in errorCode,
     * sessionId in adState and the reply in onFailed.
     */
    public AdShowTask2(GameLaunchController gameLaunchController, String gameId, String requestToken, int generation, String sessionId, NshHostReply nshHostReply) {
        this.kind = 2;
        this.session = gameLaunchController;
        this.message = gameId;
        this.onShown = requestToken;
        this.errorCode = generation;
        this.adState = sessionId;
        this.onFailed = nshHostReply;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                RewardedVideoAdImpl ad = (RewardedVideoAdImpl) this.session;
                Function0 callback = (Function0) this.onShown;
                RewardVideoLoader rewardVideoLoader = (RewardVideoLoader) this.adState;
                Function3 block = (Function3) this.onFailed;
                int result = this.errorCode;
                // A zero code still fails when the ad is already closed: errorCode 0 with
                // isClosed() true yields -6, so the failure branch runs.
                int error = result == 0 ? (ad.isClosed() ? -6 : 0) : result;
                String errorMsg = this.message;
                if (error == 0) {
                    callback.invoke();
                    Function0 showSuccessListener = ad.successListener;
                    if (showSuccessListener != null) {
                        showSuccessListener.invoke();
                    }
                } else {
                    rewardVideoLoader.release(rewardVideoLoader.tracker.handle);
                    // Resets only if this loader is still the ad's current holder, so a failure
                    // from an older loader leaves a newer one alone.
                    if (ad.adHolder == rewardVideoLoader) {
                        ad.reset();
                    }
                    if (errorMsg == null) {
                        // Falls back to a fixed default message when none was supplied.
                        errorMsg = "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25";
                    }
                    block.invoke(error, null, errorMsg);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Function0 onReward = (Function0) this.onShown;
                Function3 onFail = (Function3) this.onFailed;
                AdSlot2 adSlot = (AdSlot2) this.adState;
                RewardedVideoAdImpl rewardedVideoAdImpl = (RewardedVideoAdImpl) this.session;
                int videoErrorCode = this.errorCode;
                String message = this.message;
                if (videoErrorCode != 0) {
                    // Codes -5 and -4 report failure without releasing the loader or resetting the
                    // ad; any other nonzero code does both first.
                    if (videoErrorCode == -5 || videoErrorCode == -4) {
                        onFail.invoke(videoErrorCode, null, message != null ? message : "\u5e7f\u544a\u5c1a\u672a\u586b\u5145");
                    } else {
                        RewardVideoLoader rewardVideoLoader3 = (RewardVideoLoader) adSlot;
                        rewardVideoLoader3.release(rewardVideoLoader3.tracker.handle);
                        if (rewardedVideoAdImpl.adHolder == rewardVideoLoader3) {
                            rewardedVideoAdImpl.reset();
                        }
                        if (message == null) {
                            message = "\u5e7f\u544a\u5c55\u793a\u5931\u8d25";
                        }
                        onFail.invoke(videoErrorCode, null, message);
                    }
                } else {
                    onReward.invoke();
                }
                return Unit.INSTANCE;
            }
            default: {
                GameLaunchController launchController = (GameLaunchController) this.session;
                String requestToken = (String) this.onShown;
                String adStateStr = (String) this.adState;
                NshHostReply reply = (NshHostReply) this.onFailed;
                // An empty token is passed on as null, and a negative generation as a null code:
                // generation -1 gives null, while 3 gives 3.
                String it = requestToken.length() == 0 ? null : requestToken;
                int generation = this.errorCode;
                Integer code = generation < 0 ? null : Integer.valueOf(generation);
                launchController.sendViewEvent("lite.loginRequired", MediaUtils.buildRequestMap(this.message, it, code, adStateStr));
                NshHostReply pending = launchController.pendingReply;
                // Resolves only the reply this task was created for, and clears the field before
                // resolving so a second run cannot resolve it again; if resolve throws, the
                // failure is wrapped and dropped.
                if (pending != null && pending == reply) {
                    launchController.pendingReply = null;
                    try {
                        pending.resolve(null);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
