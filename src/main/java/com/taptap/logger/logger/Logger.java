/*
 * Declares flushing, level checks, printing and release for a logging sink.
 */
package com.taptap.logger.logger;

public interface Logger {

    void flush(boolean flag);

    boolean isEnable(int level);

    void println(int level, String module, String tag, String msg);

    void release();
}
