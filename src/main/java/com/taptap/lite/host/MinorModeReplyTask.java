/*
 * Applies a minor-mode configuration update and answers through the host reply with the config the
 * transport returns. The enabled flag is read before and after the update. On an off-to-on change
 * only, the listener is read under the bridge's state lock and posted to the view.
 */
package com.taptap.lite.host;

import com.melritec.nsh.NshHostReply;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import unnamed.ApiException2;
import unnamed.NativeBridge;

public final class MinorModeReplyTask implements Runnable {
    public final NativeBridge host;
    public final Object request;
    public final NshHostReply reply;

    public MinorModeReplyTask(NativeBridge host, Object request, NshHostReply reply) {
        this.host = host;
        this.request = request;
        this.reply = reply;
    }

    @Override
    public final void run() {
        NativeBridge p = this.host;
        NshHostReply out = this.reply;
        try {
            LinkedHashMap<String, Object> payload = AccountCore.toStringKeyedMap(this.request);
            // Boolean.TRUE.equals treats a null flag as disabled, so a null-to-true change also
            // fires the hook.
            boolean wasEnabled = Boolean.TRUE.equals(p.transport.isMinorModeEnabled());
            JSONObject updatedConfig = p.transport.updateMinorMode(payload);
            boolean isEnabled = Boolean.TRUE.equals(p.transport.isMinorModeEnabled());
            // 仅在由关闭切换为开启时执行回调
            if (isEnabled && !wasEnabled) {
                Runnable changedHook;
                synchronized (p.stateMonitor) {
                    changedHook = p.teenModeListener;
                }
                if (changedHook != null) {
                    p.view.post(changedHook);
                }
            }
            out.resolve(updatedConfig);
        } catch (ApiException2 ignored) {
            // Only ApiException2 becomes a rejection; any other exception propagates out of run
            // without answering.
            out.reject("青少年模式暂不可用");
        }
    }
}
