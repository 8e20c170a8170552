package com.taptap.instantgame.capability.dependency.beforeexit;

import android.app.Activity;

import unnamed.NoArgFunction;

/**
 * Builds a controller for the host activity. exitGame runs once the exit is confirmed.
 */
public interface IBeforeExitCreator {
    IBeforeExitController createBeforeExitController(Activity host, NoArgFunction getGameInfo, NoArgFunction exitGame);
}
