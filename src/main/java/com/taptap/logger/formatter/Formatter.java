/*
 * Declares the single operation that turns a log record into text.
 */
package com.taptap.logger.formatter;

public interface Formatter {

    String format(int level, String module, String tag, String msg);

}
