/*
 * Picks the code to report: errno when it is zero or above, otherwise errCode.
 */
package com.zaldetia.sdkbridge.relation;

import com.zaldetia.sdkbridge.base.ErrorResult;

public final class RelationCallbacksKt {
    static final long stableCode(ErrorResult error) {
        if (error.getErrno() >= 0) {
            return error.getErrno();
        }
        return error.getErrCode();
    }
}
