/*
 * Declares a yes-or-no check applied to each log record.
 */
package com.taptap.logger.interceptor;

public interface Interceptor {

    boolean intercept(int level, String module, String tag, String msg);

}
