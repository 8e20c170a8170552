/*
 * Forwards shortcut status checks and shortcut creation for a game to an injected
 * IDesktopShortcut. When init has not supplied one, it answers with a GET_REMOTE_SERVICE_ERROR
 * result.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode;
import com.taptap.instantgame.capability.dependency.host.IDesktopShortcut;

import kotlin.coroutines.Continuation;

public final class DesktopShortcutUtil {

    public static final DesktopShortcutUtil INSTANCE = new DesktopShortcutUtil();

    private static IDesktopShortcut desktopShortcutApi = null;

    private DesktopShortcutUtil() {
    }

    /**
     * 检查当前游戏的快捷方式状态
     */
    public final ShortcutStatus checkShortcutStatus(String appId) {
        IDesktopShortcut desktopShortcutApi =
                DesktopShortcutUtil.desktopShortcutApi;
        // The fallback status carries GET_REMOTE_SERVICE_ERROR with all four boolean flags false,
        // so callers get a failure rather than null.
        return desktopShortcutApi != null ? desktopShortcutApi.checkShortcutStatus(appId) : new ShortcutStatus(ShortcutStatusResultCode.GET_REMOTE_SERVICE_ERROR, false, false, false, false, 30, null);
    }

    /**
     * 创建当前游戏的快捷方式
     */
    public final Object createShortcut(String packageName, Continuation continuation) {
        IDesktopShortcut desktopShortcutApi = DesktopShortcutUtil.desktopShortcutApi;
        return desktopShortcutApi != null ? desktopShortcutApi.createDesktopShortcut(packageName, continuation) : CreateShortcutResult.GET_REMOTE_SERVICE_ERROR;
    }

    /**
     * 注入 IDesktopShortcut 接口
     *
     * @param api IDesktopShortcut 实现
     */
    public final void init(IDesktopShortcut api) {
        desktopShortcutApi = api;
    }
}
