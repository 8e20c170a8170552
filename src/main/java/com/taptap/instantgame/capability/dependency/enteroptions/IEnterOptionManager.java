/*
 * Read side of the enter-option state: parsed and raw nav data, the current enter options, the
 * launch options and the game to navigate back to.
 */
package com.taptap.instantgame.capability.dependency.enteroptions;

import com.taptap.instantgame.capability.dependency.bean.FromGameInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniGameNavData;

/**
 * 小游戏进入页面管理器，负责管理和游戏启动、启动后相关信息的获取
 */
public interface IEnterOptionManager {


  /**
   * 解析后的 GameNavData 信息
   */
  MiniGameNavData getGameNavData();

  String getGameNavDataStr();

  /**
   * 获取当前的小游戏进入选项
   */
  EnterOptions getEnterOptions();

  /**
   * 获取启动选项信息
   */
  EnterOptions getLaunchOptions();

  /**
   * 需要返回的来源游戏信息，可能为 null
   */
  FromGameInfo getNavigateBackTargetGameInfo();
}
