package com.u3d.webglhost.log;

/**
 * Receives the host's log lines in place of android.util.Log (TJHost.initLog).
 */
public interface LogPrinter {
    void println(int priority, String tag, String message);
}
