/*
 * Lets the host supply extra menu item classes, chosen per game type.
 */
package com.taptap.instantgame.capability.dependency.host;

import com.taptap.instantgame.capability.dependency.menu.IMenuItem;

import java.util.List;

public interface IHostCustomMenu {
   List<Class<? extends IMenuItem>> getCustomMenuItems(String gameType);
}
