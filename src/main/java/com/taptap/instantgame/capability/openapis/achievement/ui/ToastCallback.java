/*
 * Single-method callback signalled when an animation ends.
 */
package com.taptap.instantgame.capability.openapis.achievement.ui;

public interface ToastCallback {

    void onAnimEnd();
}
