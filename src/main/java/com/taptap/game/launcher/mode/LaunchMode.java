/*
 * An empty abstract base for launch modes. The marker constructor only forwards to the protected
 * no-argument constructor.
 */
package com.taptap.game.launcher.mode;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 启动模式基类
 * 作为不同启动场景的抽象
 */
@ApiMarker
public abstract class LaunchMode {
    protected LaunchMode() {
    }

    public /* synthetic */ LaunchMode(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
