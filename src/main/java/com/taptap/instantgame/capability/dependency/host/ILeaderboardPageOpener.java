/*
 * Opens the host's leaderboard page for a game type and reports back through onResult.
 */
package com.taptap.instantgame.capability.dependency.host;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

public interface ILeaderboardPageOpener {
   void openLeaderboardPage(Activity activity, String gameType, Function1 onResult);
}
