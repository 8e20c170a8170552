/*
 * Listener for the need-privacy-authorization event. onResult builds a resolver from the event's
 * result, pulls the referrer from the second argument, and then always calls
 * onNeedPrivacyAuthorization once. Parse failures are printed and swallowed, so the implementer
 * may receive a null resolver or a null referrer.
 */
package com.zaldetia.sdkbridge.authorize;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.resolve.ResolveResult;

public interface IOnNeedPrivacyAuthorizationCallback extends IHandleResult {

    @Override
    default public void onResult(ResultObject result) {
        OnNeedPrivacyAuthorizationResolver resolver = null;
        String referrer = null;
        try {
            // Index 0 goes to obtainResult. A resolver is made only when that yields a result and
            // the result carries an object manager.
            ResolveResult resolveResult = ResolveResult.Companion.obtainResult(0, result);
            if ((null != resolveResult) && (null != result.getCrossObjectMgr())) {
                resolver = new OnNeedPrivacyAuthorizationResolver(resolveResult, result.getCrossObjectMgr());
            }

            JsonArray args = result.getArgsArray();
            if (null != args) {
                // Event info is read from index 1. An args array shorter than two throws here,
                // which skips the empty-string default below and leaves referrer null.
                JsonElement eventInfo = args.get(1);
                if (null != eventInfo) {
                    JsonObject jsonEventInfo = eventInfo.getAsJsonObject();
                    JsonElement referrerElement = jsonEventInfo.get("referrer");
                    if (null != referrerElement) {
                        referrer = referrerElement.getAsString();
                    }
                }
            }
            // A successful parse without a referrer field yields "" rather than null.
            referrer = null != referrer ? referrer : "";
        } catch (Throwable e) {
            e.printStackTrace();
        }

        onNeedPrivacyAuthorization(resolver, new PrivacyAuthorizeManager.NeedPrivacyAuthorizationEventInfo(referrer));
    }

    void onNeedPrivacyAuthorization(OnNeedPrivacyAuthorizationResolver resolver, PrivacyAuthorizeManager.NeedPrivacyAuthorizationEventInfo eventInfo);
}
