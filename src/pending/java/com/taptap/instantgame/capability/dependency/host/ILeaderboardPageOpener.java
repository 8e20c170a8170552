package com.taptap.instantgame.capability.dependency.host;

import android.app.Activity;

import unnamed.ValueFunction;

public interface ILeaderboardPageOpener {
   /**
    * Opens a leaderboard page; the outcome goes to onResult rather than being returned.
    */
   void openLeaderboardPage(Activity activity, String gameType, ValueFunction onResult);
}
