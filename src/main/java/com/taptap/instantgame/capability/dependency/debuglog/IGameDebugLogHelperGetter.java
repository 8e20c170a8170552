package com.taptap.instantgame.capability.dependency.debuglog;

import android.content.Context;

/**
 * 用来获取 IGameDebugLogHelper 的工具
 */
public interface IGameDebugLogHelperGetter {

  /**
   * 获取或创建一个 IGameDebugLogHelper
   *
   * @param context 上下文 activity
   * @param appId   小游戏 appId
   * @param gameId  游戏 id
   */
  IGameDebugLogHelper getOrCreateGameDebugLogHelper(Context context, String appId, String gameId);
}
