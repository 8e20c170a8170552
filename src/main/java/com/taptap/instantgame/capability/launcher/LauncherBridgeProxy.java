/*
 * Singleton ILauncherBridge that forwards every call to an implementation registered through init,
 * so callers can use INSTANCE whether or not a launcher exists. Until init supplies a non-null
 * bridge, the lookups return null and the remove and save calls do nothing. The delegate sits in a
 * static field, so it is shared by all callers and replaced by each later init.
 */
package com.taptap.instantgame.capability.launcher;

import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;
import com.taptap.instantgame.capability.dependency.launcher.ILaunchTask;
import com.taptap.instantgame.capability.dependency.launcher.IPreloadDownTask;

import unnamed.AppLog;

public final class LauncherBridgeProxy implements ILauncherBridge{

    /**
     * Static, so init on INSTANCE sets the delegate for the whole process.
     */
    private static ILauncherBridge api;

    public static final LauncherBridgeProxy INSTANCE = new LauncherBridgeProxy();

    private LauncherBridgeProxy() {
    }

    /**
     * Passing null puts the proxy back into its no-op, null-returning behaviour.
     */
    public void init(ILauncherBridge power) {
        api = power;
    }

    @Override
    public ILaunchTask getLaunchTask(String miniAppId) {
        return api != null ? api.getLaunchTask(miniAppId) : null;
    }

    @Override
    public IPreloadDownTask createDownloadSubpackageTask(SubpackageReqInfo reqInfo, GameInfo gameInfo, String accessUrl) {
        IPreloadDownTask result = api != null ? api.createDownloadSubpackageTask(reqInfo, gameInfo, accessUrl) : null;

        // Logged in every case, so a null here means either that no bridge was set or that the
        // bridge itself returned null.
        AppLog.Logger2.d("createDownloadSubpackageTask result: " + result);

        return result;
    }

    @Override
    public void removeDownloadSubpackageTask(SubpackageReqInfo reqInfo) {
        if (api != null) {
            api.removeDownloadSubpackageTask(reqInfo);
        }
    }

    @Override
    public String getResourceLocalPathByUrl(String miniAppId, String url) {
        return api != null ? api.getResourceLocalPathByUrl(miniAppId, url) : null;
    }

    @Override
    public void saveDownloadedResourceInfo(String miniAppId, String url, String fileMD5, String localPath) {
        if (api != null) {
            api.saveDownloadedResourceInfo(miniAppId, url, fileMD5, localPath);
        }
    }
}
