/*
 * Holds one host-supplied power interface set through init and forwards dialog, shutdown and
 * restart requests to it, each keyed by game type and package name.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.IGameSystemPower;

public final class GamePowerController {
    public static final GamePowerController INSTANCE = new GamePowerController();

    /**
     * Until init runs, or after init(null), all three requests are silently ignored, with no log
     * and no error.
     */
    private static IGameSystemPower powerApi = null;

    private GamePowerController() {
    }

    public final void init(IGameSystemPower power) {
        powerApi = power;
    }


    public final void showAntiAdditionDialog(String gameType, String packageName) {
        if (powerApi != null) {
            powerApi.showAntiAdditionDialog(gameType, packageName);
        }
    }


    public final void shutdownGame(String gameType, String packageName) {
        if (powerApi != null) {
            powerApi.shutdownGame(gameType, packageName);
        }
    }


    public final void restartGame(String gameType, String packageName) {
        if (powerApi != null) {
            powerApi.restartGame(gameType, packageName);
        }
    }
}
