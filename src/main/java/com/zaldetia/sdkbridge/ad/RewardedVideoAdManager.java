/*
 * Wraps one rewarded video ad object behind the bridge. The constructor passes the name
 * "RewardedVideoAd" to BaseCrossBridge and immediately sends an init request holding the ad unit
 * id and multiton flag. After that, each method forwards a same-named method call, with its
 * callback when one is given, through BaseCrossBridge.call. The on/off pairs take the close, error
 * and load listener types, and OnCloseResult is the typed payload handed to close listeners.
 */
package com.zaldetia.sdkbridge.ad;

import com.zaldetia.sdkbridge.base.BaseCrossBridge;

import unnamed.NativeBridgeCrossObject;
import unnamed.ObjectManager;

public final class RewardedVideoAdManager extends BaseCrossBridge {
    public RewardedVideoAdManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge, String adUnitId, boolean multiton) {
        super(crossObjectMgr, nativeBridge, "RewardedVideoAd");
        // Initialisation happens inside the constructor, so every instance sends its ad unit id
        // and multiton flag exactly as passed, before any other method can be called.
        init((Object) new RewardedVideoAdInitRequest(adUnitId, multiton));
    }

    public void destroy() {
        call("destroy");
    }

    /**
     * Load takes the show-style callback: success carries no data, and failure arrives as an
     * ErrorResult.
     */
    public void load(IRewardedVideoAdShowCallback callback) {
        call("load", callback);
    }

    public void offClose(IRewardedVideoAdOnCloseCallback callback) {
        call("offClose", callback);
    }

    public void offError(IRewardedVideoAdOnErrorCallback callback) {
        call("offError", callback);
    }

    public void offLoad(IRewardedVideoAdOnShowCallback callback) {
        call("offLoad", callback);
    }

    public void onClose(IRewardedVideoAdOnCloseCallback callback) {
        call("onClose", callback);
    }

    public void onError(IRewardedVideoAdOnErrorCallback callback) {
        call("onError", callback);
    }

    public void onLoad(IRewardedVideoAdOnShowCallback callback) {
        call("onLoad", callback);
    }

    /**
     * Show takes no callback, so this call itself reports neither success nor failure.
     */
    public void show() {
        call("show");
    }

    /**
     * A non-static inner class, so each request also references its enclosing manager; its two
     * fields carry the init arguments.
     */
    public final class RewardedVideoAdInitRequest {
        private String adUnitId;
        private boolean multiton;

        public RewardedVideoAdInitRequest(String adUnitId, boolean multiton) {
            this.adUnitId = adUnitId;
            this.multiton = multiton;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public boolean getMultiton() {
            return multiton;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public void setMultiton(boolean multiton) {
            this.multiton = multiton;
        }
    }

    /**
     * Payload for close listeners. When the event carries neither field,
     * IRewardedVideoAdOnCloseCallback fills it with isEnded false and extra null.
     */
    public static final class OnCloseResult {
        private boolean isEnded;
        private String extra;

        public OnCloseResult(boolean isEnded) {
            this.isEnded = isEnded;
        }

        public boolean isEnded() {
            return isEnded;
        }

        public void setEnded(boolean ended) {
            isEnded = ended;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
