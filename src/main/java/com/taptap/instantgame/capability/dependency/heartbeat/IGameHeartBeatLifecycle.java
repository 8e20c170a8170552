/*
 * Callbacks for the stages of a game heartbeat, start, pause, resume, action and end, each
 * receiving a Bundle of parameters.
 */
package com.taptap.instantgame.capability.dependency.heartbeat;

import android.os.Bundle;

public interface IGameHeartBeatLifecycle {
   void onHeartBeatAction(Bundle params);

   void onHeartBeatEnd(Bundle params);

   void onHeartBeatPause(Bundle params);

   void onHeartBeatResume(Bundle params);

   void onHeartBeatStart(Bundle params);
}
