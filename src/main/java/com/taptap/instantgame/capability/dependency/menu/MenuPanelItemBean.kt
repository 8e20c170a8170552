package com.taptap.instantgame.capability.dependency.menu

import com.taptap.instantgame.capability.dependency.share.ShareType

/** One entry of the menu and share panels: a toolbar function or a platform to share to. */
sealed class MenuPanelItemBean {
    class ToolbarFuncBean(val item: IMenuItem) : MenuPanelItemBean()

    class PlatformShareBean(val item: ShareType) : MenuPanelItemBean()
}
