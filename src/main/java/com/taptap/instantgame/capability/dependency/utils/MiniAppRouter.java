/*
 * Stores one host router set through init and hands it out through get.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.host.IHostRouter;

/**
 * 小程序路由跳转工具类
 */
public final class MiniAppRouter {
    public static final MiniAppRouter INSTANCE = new MiniAppRouter();

    private static IHostRouter router = null;

    private MiniAppRouter() {
    }

    /**
     * 初始化路由跳转工具类
     */
    public final void init(IHostRouter router) {
        MiniAppRouter.router = router;
    }

    /**
     * 获取路由跳转工具类实例
     */
    public final IHostRouter get() {
        // Returns null until init has run, so callers must check the result.
        return router;
    }
}
