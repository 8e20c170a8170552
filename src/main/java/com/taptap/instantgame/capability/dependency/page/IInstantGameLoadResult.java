/*
 * A load result for instant games that adds a file path, a package id, package and mode flags, a
 * resource map and extra info. updateResourceMap and updateResult let later data be merged into an
 * existing result.
 */
package com.taptap.instantgame.capability.dependency.page;

import android.os.Bundle;

import java.util.HashMap;

public interface IInstantGameLoadResult extends IGameLoadResult {

    String getLoadedGameFilePath();

    int getPackageId();

    boolean isFullPackage();

    boolean isDevelopMode();

    boolean isSupportOffline();

    HashMap<String, String> getResourceMap();

    void updateResourceMap(String fetchUrl, Integer resourceVersion, String resourceUrl, Integer resourceSize, Boolean isDebug, HashMap<String, String> resourceMap);

    String getCollectFuncUploadParam();

    Bundle getExtraInfo();

    void updateResult(IGameLoadResult loadResult);
}
