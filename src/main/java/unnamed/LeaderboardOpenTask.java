/*
 * Opens a leaderboard on the game launcher's behalf when run. It looks up the LeaderboardManager
 * for the stored launcher and managerKey, passes leaderboardKey through nonEmptyOrNull as the
 * placement, and hands openLeaderboard a result callback built from the same launcher and key.
 */
package unnamed;

import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class LeaderboardOpenTask
    implements Runnable {

  public final EmbedDradaBexGameLauncher launcher;
  public final long managerKey;
  public final String leaderboardId;
  public final String leaderboardKey;

  public LeaderboardOpenTask(EmbedDradaBexGameLauncher launcher, long managerKey, String leaderboardId, String leaderboardKey) {
    this.launcher = launcher;
    this.managerKey = managerKey;
    this.leaderboardId = leaderboardId;
    this.leaderboardKey = leaderboardKey;
  }

  @Override
  public final void run() {
    EmbedDradaBexGameLauncher host = launcher;
    LeaderboardManager manager = EmbedDradaBexGameLauncher.requireLeaderboardManager(host, managerKey);
    // With no manager found, no callback is created, so this task reports nothing for the request.
    if (manager == null) {
      return;
    }
    String placement = EmbedDradaBexGameLauncher.nonEmptyOrNull(leaderboardKey);
    // Completion is reported to the engine under the same callback id.
    LeaderboardResultCallback cb = new LeaderboardResultCallback(host, managerKey);
    manager.openLeaderboard(leaderboardId, placement, cb);
  }
}
