/*
 * Runnable that, when the vConsole view exists and is shown, posts a task to the view's thread.
 * The task marks the console bridge ready and runs the bridge's log-export script in the JsConsole
 * stored as the view's tag.
 */
package com.u3d.webglhost;

import android.view.View;

import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.runtime.JsConsoleBridge;
import com.u3d.webglhost.runtime.console.JsConsole;

class ConsoleLogExporter implements Runnable {
    private final Host host;

    public ConsoleLogExporter(Host host) {
        this.host = host;
    }

    @Override
    public void run() {
        final View vConsoleView = host.findViewById(R.id.v_console);
        if (vConsoleView != null && Host.isVConsoleShown(host)) {
            // The catch covers only the post call itself; an exception thrown later inside
            // exportConsoleLog on the view's thread is not caught here.
            try {
                vConsoleView.post(new Runnable() {
                    @Override
                    public void run() {
                        exportConsoleLog(vConsoleView);
                    }
                });
            } catch (Exception e) {
                ULog.error("WEBGLHOST", "vConsle Request Log execution failed:", e);
            }
        }
    }

    private void exportConsoleLog(View vConsoleView) {
        Host.getJsConsoleBridge(host).setReady();
        Object pageTag = vConsoleView.getTag();
        if (pageTag != null) {
            String logScript = JsConsoleBridge.exportConsoleLog();
            JsConsole jsConsole = (JsConsole) pageTag;
            jsConsole.evaluateJavascript(logScript, null);
        }
    }
}
