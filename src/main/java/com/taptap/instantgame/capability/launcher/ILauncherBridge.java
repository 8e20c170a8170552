/*
 * Declares what the capability layer needs from a launcher. This covers looking up a launch task
 * by mini app id, creating and removing subpackage download tasks, and mapping a resource URL to a
 * local file and recording one.
 */
package com.taptap.instantgame.capability.launcher;

import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;
import com.taptap.instantgame.capability.dependency.launcher.ILaunchTask;
import com.taptap.instantgame.capability.dependency.launcher.IPreloadDownTask;

public interface ILauncherBridge {

    ILaunchTask getLaunchTask(String miniAppId);

    IPreloadDownTask createDownloadSubpackageTask(
            SubpackageReqInfo reqInfo,
            GameInfo gameInfo,
            String path
    );

    void removeDownloadSubpackageTask(SubpackageReqInfo reqInfo);

    String getResourceLocalPathByUrl(String miniAppId, String url);

    /**
     * Takes the URL, md5 and local path of a downloaded resource for the given mini app.
     */
    void saveDownloadedResourceInfo(String miniAppId, String url, String md5, String localPath);
}
