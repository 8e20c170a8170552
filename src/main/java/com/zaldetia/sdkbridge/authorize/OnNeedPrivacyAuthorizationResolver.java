/*
 * Answers a pending need-privacy-authorization event. IOnNeedPrivacyAuthorizationCallback builds
 * it from the event's ResolveResult and object manager, and resolve sends the chosen event string
 * back through Resolver under the method name "resolve".
 */
package com.zaldetia.sdkbridge.authorize;

import com.zaldetia.sdkbridge.resolve.ResolveResult;
import com.zaldetia.sdkbridge.resolve.Resolver;

import unnamed.ObjectManager;

public final class OnNeedPrivacyAuthorizationResolver extends Resolver {
    public OnNeedPrivacyAuthorizationResolver(ResolveResult result, ObjectManager crossObjectMgr) {
        super(result, crossObjectMgr);
    }

    public void resolve(String event) {
        resolve("resolve", new OnNeedPrivacyAuthorizationResolverRequest(event));
    }

    /**
     * A non-static inner class, so each request also references its resolver; event is its only
     * payload.
     */
    public final class OnNeedPrivacyAuthorizationResolverRequest {
        private String event;

        public OnNeedPrivacyAuthorizationResolverRequest(String event) {
            this.event = event;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }
}
