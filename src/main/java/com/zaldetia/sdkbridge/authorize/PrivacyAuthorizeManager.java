/*
 * Bridges privacy authorization calls to the object named "WxPrivacy". Each public method forwards
 * a same-named call with its typed callback through BaseCrossBridge.call. Unlike
 * RewardedVideoAdManager, the constructor sends no init request.
 */
package com.zaldetia.sdkbridge.authorize;

import com.zaldetia.sdkbridge.base.BaseCrossBridge;

import unnamed.NativeBridgeCrossObject;
import unnamed.ObjectManager;

public final class PrivacyAuthorizeManager extends BaseCrossBridge {
    public PrivacyAuthorizeManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge) {
        super(crossObjectMgr, nativeBridge, "WxPrivacy");
    }

    public void getPrivacySetting(IGetPrivacySettingCallback callback) {
        call("getPrivacySetting", callback);
    }

    /**
     * The listener's onResult receives a resolver, which the implementer uses to answer the event,
     * together with the event info.
     */
    public void onNeedPrivacyAuthorization(IOnNeedPrivacyAuthorizationCallback callback) {
        call("onNeedPrivacyAuthorization", callback);
    }

    public void openPrivacyContract(IOpenPrivacyContractCallback callback) {
        call("openPrivacyContract", callback);
    }

    public void requirePrivacyAuthorize(IRequirePrivacyAuthorizeCallback callback) {
        call("requirePrivacyAuthorize", callback);
    }

    public final class NeedPrivacyAuthorizationResolveRequest {
        private String event;

        public NeedPrivacyAuthorizationResolveRequest(String event) {
            this.event = event;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }

    /**
     * Referrer handed to need-authorization listeners. It is "" when the event carried none and
     * null when parsing in IOnNeedPrivacyAuthorizationCallback failed before the default was
     * applied.
     */
    public static final class NeedPrivacyAuthorizationEventInfo {
        private String referrer;

        public NeedPrivacyAuthorizationEventInfo(String referrer) {
            this.referrer = referrer;
        }

        public String getReferrer() {
            return referrer;
        }

        public void setReferrer(String referrer) {
            this.referrer = referrer;
        }
    }
}
