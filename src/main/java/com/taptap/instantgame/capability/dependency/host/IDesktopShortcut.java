/*
 * Host hook that reports a game's desktop shortcut status by app id and creates the shortcut as a
 * Kotlin suspending call.
 */
package com.taptap.instantgame.capability.dependency.host;

import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;

import kotlin.coroutines.Continuation;

public interface IDesktopShortcut {
   ShortcutStatus checkShortcutStatus(String appId);

   Object createDesktopShortcut(String appId, Continuation continuation);
}
