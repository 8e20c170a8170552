/*
 * The outcome of a game load: a success flag plus name, icon, version name and id, TapTap game id
 * and environment type. It is extended by the H5, instant and SCE result types.
 */
package com.taptap.instantgame.capability.dependency.page;

public interface IGameLoadResult {

    boolean isLoadSuccess();

    /**
     * 加载的游戏名称
     */
    String getLoadedGameName();

    /**
     * 加载的游戏图标.
     */
    String getLoadedGameIcon();

    /**
     * 获取版本名称.
     */

    String getVersionName();

    /**
     * 获取版本 id.
     */
    int getVersionId();

    /**
     * 获取 tapTap gameId
     */
    String getTapTapGameId();

    /**
     * 获取环境类型.
     */
    String getEnvType();
}
