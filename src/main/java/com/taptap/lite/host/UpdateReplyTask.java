/*
 * Handles an app-update request by its action field and answers through the reply. The context
 * action returns version info with origin and product added from the host config. Five named
 * actions go to the update manager, and anything else is rejected.
 */
package com.taptap.lite.host;

import com.melritec.nsh.NshHostReply;

import java.util.LinkedHashMap;

import unnamed.AppUpdateManager;
import unnamed.NativeBridge;

public final class UpdateReplyTask implements Runnable {
    public final NativeBridge host;
    public final Object request;
    public final NshHostReply reply;

    public UpdateReplyTask(NativeBridge host, Object request, NshHostReply reply) {
        this.host = host;
        this.request = request;
        this.reply = reply;
    }

    @Override
    public final void run() {
        AppHost h = this.host.transport;
        AppUpdateManager c = this.host.activityTracker;
        LinkedHashMap<String, Object> payload = AccountCore.toStringKeyedMap(this.request);
        NshHostReply out = this.reply;
        try {
            // A null payload gives an empty action. String.valueOf turns a missing action into
            // "null", and both end in the unknown-operation rejection.
            String action = payload != null ? String.valueOf(payload.get("action")) : "";
            if ("context".equals(action)) {
                LinkedHashMap<String, String> info = this.host.getAppVersionInfo();
                if (info == null) {
                    throw new IllegalStateException("版本信息不可用");
                }
                // A failure in resetIfOutdated is swallowed so version info is still returned.
                try {
                    c.resetIfOutdated((String) info.get("build"));
                } catch (RuntimeException ignored) {
                }
                String origin = h.getHostConfig().endpoint.origin;
                // origin is stored as empty when null, while product is stored as it is.
                info.put("origin", origin != null ? origin : "");
                info.put("product", h.getHostConfig().product);
                out.resolve(info);
            } else if ("download".equals(action)
                    || "status".equals(action)
                    || "install".equals(action)
                    || "resumeInstall".equals(action)
                    || "stop".equals(action)) {
                out.resolve(c.runAction(action, payload));
            } else {
                out.reject("未知更新操作");
            }
        } catch (Exception e) {
            // Only an IllegalArgumentException with a message passes that message on. Every other
            // exception, including the missing-version one above, gets the generic text.
            out.reject(e instanceof IllegalArgumentException && e.getMessage() != null ? e.getMessage() : "更新操作失败，请重试");
        }
    }
}
