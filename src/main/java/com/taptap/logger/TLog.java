/*
 * Static logging facade that forwards every level call (verbose through assert), the enablement
 * check, flush and release to one process-wide Logger held in a static field. Until setLogger
 * installs a Logger, or after release clears it, each call does nothing and isEnable returns
 * false. The Throwable overloads fold the stack trace into the message text, so the Logger only
 * receives the four-argument println.
 */
package com.taptap.logger;

import android.util.Log;

import com.taptap.logger.logger.Logger;
import com.taptap.logger.utils.TLogUtils;

@SuppressWarnings("WeakerAccess,unused")
public final class TLog {

    /**
     * Single shared target, where null means logging is off. Each method reads it once into a
     * local, so a concurrent release or setLogger between the null check and the call cannot cause
     * a NullPointerException.
     */
    private static Logger logger;

    public static final TLog INSTANCE = new TLog();

    private TLog() {

    }

    /**
     * Lets callers skip building costly messages; with no Logger installed it reports false for
     * every level.
     */
    public static final boolean isEnable(int level) {
        Logger log = logger;
        if (log == null) {
            return false;
        }
        return log.isEnable(level);
    }

    public static final void v(String module, String tag, String content) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.VERBOSE, module, tag, content);
    }

    public static final void d(String module, String tag, String content) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.DEBUG, module, tag, content);
    }

    public static final void i(String module, String tag, String content) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.INFO, module, tag, content);
    }

    public static final void w(String module, String tag, String content) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.WARN, module, tag, content);
    }

    public static final void e(String module, String tag, String content) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.ERROR, module, tag, content);
    }

    public static final void wtf(String module, String tag, String content) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.ASSERT, module, tag, content);
    }

    /**
     * Appends " : " and the stack trace string, so content "load failed" becomes "load failed : "
     * followed by the trace, logged at ERROR.
     */
    public static final void e(String module, String tag, String content, Throwable throwable) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.ERROR, module, tag, content + " : " + TLogUtils.INSTANCE.getStackTraceString(throwable));
    }

    public static final void w(String module, String tag, String content, Throwable throwable) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.WARN, module, tag, content + " : " + TLogUtils.INSTANCE.getStackTraceString(throwable));
    }

    public static final void wtf(String module, String tag, String content, Throwable throwable) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.println(Log.ASSERT, module, tag, content + " : " + TLogUtils.INSTANCE.getStackTraceString(throwable));
    }

    public static final void flush(boolean sync) {
        Logger log = logger;
        if (log == null) {
            return;
        }
        log.flush(sync);
    }

    /**
     * Releases the current Logger, then clears the field, so later calls are no-ops until
     * setLogger is called again.
     */
    public static final void release() {
        Logger log = logger;
        if (log != null) {
            log.release();
        }
        logger = null;
    }

    public static final void setLogger(Logger log) {
        logger = log;
    }
}
