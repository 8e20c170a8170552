/*
 * Accepts records whose level is at or above a threshold that starts at 2 and can be changed.
 */
package com.taptap.logger.interceptor;

import kotlin.jvm.internal.Intrinsics;

public final class LevelInterceptor implements Interceptor {

    private int level = 2;

    @Override
    public boolean intercept(int level, String module, String tag, String msg) {
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Only the level is compared; with threshold 4, level 3 gives false and level 4 gives
        // true.
        return level >= this.level;
    }

    public final boolean isEnable(int level) {
        return level >= this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }
}
