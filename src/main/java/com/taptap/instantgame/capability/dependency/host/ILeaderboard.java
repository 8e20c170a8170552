/*
 * Asks the host to build a leaderboard fragment for a game type.
 */
package com.taptap.instantgame.capability.dependency.host;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface ILeaderboard {
   Fragment createLeaderboardFragment(Activity activity, String gameType);
}
