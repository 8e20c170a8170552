/*
 * Holds one injected IBeforeExitCreator and forwards controller creation to it, passing the
 * activity and the game-info and exit callbacks through unchanged.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.instantgame.capability.dependency.beforeexit.IBeforeExitController;
import com.taptap.instantgame.capability.dependency.beforeexit.IBeforeExitCreator;

import kotlin.jvm.functions.Function0;

public final class BeforeExitGameUtil {

    public static final BeforeExitGameUtil INSTANCE = new BeforeExitGameUtil();
    private static final String TAG = "BeforeExitGameUtil";

    private static IBeforeExitCreator beforeExitCreator = null;

    private BeforeExitGameUtil() {
    }

    /**
     * Returns null until init has been called, so callers get no controller in that case.
     */
    @Nullable
    public final IBeforeExitController createBeforeExitController(@NonNull Activity activity,
                                                                 @NonNull Function0 getGameInfo,
                                                                 @NonNull Function0 exitGame) {
        return beforeExitCreator != null ? beforeExitCreator.createBeforeExitController(activity, getGameInfo, exitGame) : null;
    }

    /**
     * Writes a static field, so a later call replaces the creator for every caller.
     */
    public final void init(@NonNull IBeforeExitCreator beforeExitCreator) {
        INSTANCE.beforeExitCreator = beforeExitCreator;
    }
}
