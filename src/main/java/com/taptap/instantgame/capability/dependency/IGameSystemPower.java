/*
 * Actions on a game by app id, each with a reason: restart, anti-addiction dialog, shutdown.
 */
package com.taptap.instantgame.capability.dependency;

public interface IGameSystemPower {

  void restartGame(String appId, String reason);

  void showAntiAdditionDialog(String appId, String reason);

  void shutdownGame(String appId, String reason);
}
