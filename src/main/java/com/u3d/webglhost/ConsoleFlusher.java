/*
 * Runnable that, when the vConsole view exists and is shown, posts work to that view's thread.
 * That work marks the console bridge ready and drains its message queue into the JsConsole page
 * stored as the view's tag.
 */
package com.u3d.webglhost;

import android.view.View;

import com.u3d.webglhost.runtime.JsConsoleBridge;
import com.u3d.webglhost.runtime.console.JsConsole;

class ConsoleFlusher implements Runnable {
    private final Host host;

    public ConsoleFlusher(Host host) {
        this.host = host;
    }

    @Override
    public void run() {
        final View vConsoleView = host.findViewById(R.id.v_console);
        if (vConsoleView != null && Host.isVConsoleShown(host)) {
            vConsoleView.post(new Runnable() {
                @Override
                public void run() {
                    flushMessages(vConsoleView);
                }
            });
        }
    }

    // Sends every queued console message to the vConsole page.
    private void flushMessages(View vConsoleView) {
        // setReady is called before polling starts. Each message is removed from the queue even
        // when the view has no JsConsole tag, so messages polled at that point are discarded.
        Host.getJsConsoleBridge(host).setReady();
        JsConsoleBridge.VConsoleMessage msg = Host.getJsConsoleBridge(host).pollMessage();
        while (msg != null) {
            Object pageTag = vConsoleView.getTag();
            if (pageTag != null) {
                String script = JsConsoleBridge.buildScript(msg.getPriority(), msg.getMessage());
                JsConsole jsConsole = (JsConsole) pageTag;
                jsConsole.evaluateJavascript(script, null);
            }
            msg = Host.getJsConsoleBridge(host).pollMessage();
        }
    }
}
