/*
 * Contract for a log destination: level check, append, flush and release.
 */
package com.taptap.logger.appender;

public interface Appender {

    boolean isEnable(int level);

    void append(int level, String module, String tag, String msg);

    void flush(boolean sync);

    void release();
}
