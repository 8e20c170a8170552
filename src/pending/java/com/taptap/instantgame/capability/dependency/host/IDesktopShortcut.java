package com.taptap.instantgame.capability.dependency.host;

import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;

import unnamed.n50;

public interface IDesktopShortcut {
   ShortcutStatus checkShortcutStatus(String appId);

   /**
    * The status check is synchronous; creation takes a continuation and returns Object.
    */
   Object createDesktopShortcut(String appId, n50 continuation);
}
