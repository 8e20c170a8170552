/*
 * A mutable bean for a game's configuration, holding device orientation, a status-bar flag and a
 * subpackage list, whose final getters and setters store and return the fields directly.
 */
package com.taptap.instantgame.container.config;

import java.util.List;

import unnamed.ApiMarker;

@ApiMarker
public final class GameConfig {
   private String deviceOrientation;
   /**
    * A boxed Boolean, so an unset value stays null rather than false, and readers must handle
    * null.
    */
   private Boolean showStatusBar;
   private List<SubpackageInfo> subpackages;

    public final String getDeviceOrientation() {
        return deviceOrientation;
    }

    public final Boolean getShowStatusBar() {
        return showStatusBar;
    }

    public final List<SubpackageInfo> getSubpackages() {
        return subpackages;
    }

    public final void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public final void setShowStatusBar(Boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public final void setSubpackages(List<SubpackageInfo> subpackages) {
        this.subpackages = subpackages;
    }
}
