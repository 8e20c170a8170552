/*
 * Callback told whether an update is now available.
 */
package com.taptap.instantgame.capability.dependency.launcher;

public interface IUpdateState {
   void onUpdateStateChanged(boolean hasUpdate);
}
