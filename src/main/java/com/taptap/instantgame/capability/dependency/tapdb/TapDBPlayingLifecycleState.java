/*
 * Tracks whether the activity is resumed and whether the game has started, and derives a
 * foreground flag that is true only when both hold. Each event method updates one input and
 * returns the resulting transition, NONE when the flag did not change, so repeated events send
 * nothing.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

public final class TapDBPlayingLifecycleState {
    private boolean isActivityResumed;
    private boolean isForeground;
    private boolean isGameStarted;

    private final TapDBPlayingTransition updateForegroundState() {
        boolean canForeground = this.isActivityResumed && this.isGameStarted;
        // Example: resume then game start yields NONE, then ENTER_FOREGROUND; a later pause yields
        // ENTER_BACKGROUND.
        if (canForeground == this.isForeground) {
            return TapDBPlayingTransition.NONE;
        }
        this.isForeground = canForeground;
        return this.isForeground ? TapDBPlayingTransition.ENTER_FOREGROUND : TapDBPlayingTransition.ENTER_BACKGROUND;
    }

    public final TapDBPlayingTransition onActivityPaused() {
        this.isActivityResumed = false;
        return updateForegroundState();
    }

    public final TapDBPlayingTransition onActivityResumed() {
        this.isActivityResumed = true;
        return updateForegroundState();
    }

    public final TapDBPlayingTransition onGameReset() {
        this.isGameStarted = false;
        return updateForegroundState();
    }

    public final TapDBPlayingTransition onGameStarted() {
        this.isGameStarted = true;
        return updateForegroundState();
    }
}
