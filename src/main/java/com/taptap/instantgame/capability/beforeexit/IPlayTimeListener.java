package com.taptap.instantgame.capability.beforeexit;

/**
 * 用户游戏时长的监听
 */
public interface IPlayTimeListener {

  /**
   * 游戏时长更新时回调
   * @param playTime 当前游戏的总时长
   */
  public void onTimeTick(long playTime);

  /**
   * 最大的监听时长
   * @return 最大监听时长
   */
  public long getMaxDuration();

}
