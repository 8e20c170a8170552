/*
 * Filters each log message before a subclass writes it: the level check runs first, then the
 * interceptors in the order they were added, and only then doAppend.
 */
package com.taptap.logger.appender;

import android.util.Log;

import com.taptap.logger.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the appenders: a message reaches doAppend only when its level is at or above the
 * appender's level and every interceptor lets it through.
 */
public abstract class AbsAppender implements Appender {

    /**
     * Log.VERBOSE is the lowest standard Android level, so by default every level passes isEnable.
     */
    private int level = Log.VERBOSE;

    private final List<Interceptor> interceptors = new ArrayList<>();

    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Adds to the interceptors already present rather than replacing them; null entries are
     * skipped and duplicates are kept.
     */
    public final void addInterceptor(List<? extends Interceptor> interceptors) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor != null) {
                this.interceptors.add(interceptor);
            }
        }
    }

    @Override
    public boolean isEnable(int level) {
        return level >= this.level;
    }

    @Override
    public void append(int level, String module, String tag, String msg) {
        if (!isEnable(level)) {
            return;
        }
        // The first interceptor that returns false drops the message, and the interceptors after
        // it are not asked.
        for (Interceptor interceptor : interceptors) {
            if (!interceptor.intercept(level, module, tag, msg)) {
                return;
            }
        }
        doAppend(level, module, tag, msg);
    }

    public abstract void doAppend(int level, String module, String tag, String msg);

    /**
     * Both are no-ops here, for subclasses to override.
     */
    @Override
    public void flush(boolean sync) {
    }

    @Override
    public void release() {
    }
}
