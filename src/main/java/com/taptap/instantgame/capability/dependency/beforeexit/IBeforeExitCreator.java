/*
 * Factory contract that builds a controller for a host Activity from a game-info supplier and the
 * exit callback it must call.
 */
package com.taptap.instantgame.capability.dependency.beforeexit;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public interface IBeforeExitCreator {
    IBeforeExitController createBeforeExitController(Activity host, Function0 getGameInfo, Function0 exitGame);
}
