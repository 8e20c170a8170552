/*
 * Launch task whose update state can be queried or observed through registered IUpdateState
 * callbacks.
 */
package com.taptap.instantgame.capability.dependency.launcher;

public interface ILaunchTask {
   boolean hasUpdate();

   void onDestroy();

   void registerUpdateCallback(IUpdateState callback);

   void unRegisterUpdateCallback(IUpdateState callback);
}
