/*
 * An H5 load result that adds the web URL and a device orientation string.
 */
package com.taptap.instantgame.capability.dependency.page;

public interface IH5GameLoadResult extends IGameLoadResult {

    String getWebUrl();
    String getDeviceOrientation();
}
