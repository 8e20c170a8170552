/*
 * Answers host calls from an NshView, with the action fixed by the route given at construction.
 * Every route first reads the bridge's disposed flag under its stateMonitor lock and rejects the
 * reply if the page is closed. Routes 0 and 2 hand a reply task and a fallback runnable to
 * executeWithFallback, route 1 resolves at once with the privacy state, and every other route
 * resolves with the app version info or rejects when it is null.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshView;

import java.util.LinkedHashMap;

public final class NshHostHandler implements NshView.HostHandler {
    public final NativeBridge page;
    public final int route;

    public NshHostHandler(NativeBridge page, int route) {
        this.route = route;
        this.page = page;
    }

    @Override
    public final void handle(Object param, NshHostReply reply) {
        switch (route) {
            case 0: {
                NativeBridge bridge = this.page;
                // The lock covers only the read of disposed; the work after it runs outside the
                // lock.
                synchronized (bridge.stateMonitor) {
                    if (bridge.disposed) {
                        reply.reject("页面已关闭");
                        return;
                    }
                }
                // The second argument is the fallback runnable, built around the same reply so the
                // caller is still answered.
                bridge.executeWithFallback(new com.taptap.lite.host.MinorModeReplyTask(bridge, param, reply), new HostReplyRunnable(4, reply));
                return;
            }
            case 1: {
                NativeBridge bridge = this.page;
                synchronized (bridge.stateMonitor) {
                    if (bridge.disposed) {
                        reply.reject("页面已关闭");
                        return;
                    }
                }
                reply.resolve(bridge.buildPrivacyState());
                return;
            }
            case 2: {
                NativeBridge bridge = this.page;
                synchronized (bridge.stateMonitor) {
                    if (bridge.disposed) {
                        reply.reject("页面已关闭");
                        return;
                    }
                }
                bridge.executeWithFallback(new com.taptap.lite.host.UpdateReplyTask(bridge, param, reply), new HostReplyRunnable(1, reply));
                return;
            }
            default: {
                NativeBridge bridge = this.page;
                synchronized (bridge.stateMonitor) {
                    if (bridge.disposed) {
                        reply.reject("页面已关闭");
                        return;
                    }
                }
                // A null map counts as no version data and becomes a rejection rather than an
                // empty result.
                LinkedHashMap info = bridge.getAppVersionInfo();
                if (info == null) {
                    reply.reject("版本信息不可用");
                } else {
                    reply.resolve(info);
                }
                return;
            }
        }
    }
}
