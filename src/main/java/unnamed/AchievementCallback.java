/*
 * Forwards achievement success or failure to the launcher only while this callback is still
 * current. The launcher's session counter must equal the request id captured at construction, and
 * the launcher's achievement listener must be this very instance. Callbacks from older requests
 * are dropped without any report.
 */
package unnamed;

import com.zaldetia.sdkbridge.achievement.AchievementResult;
import com.zaldetia.sdkbridge.achievement.IAchievementCallback;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class AchievementCallback extends IAchievementCallback {
   public final int requestId;
   public final EmbedDradaBexGameLauncher launcher;

   public AchievementCallback(EmbedDradaBexGameLauncher launcher, int requestId) {
      this.launcher = launcher;
      this.requestId = requestId;
   }

   @Override
   public final void onAchievementSuccess(long code, AchievementResult result) {
      EmbedDradaBexGameLauncher launcher = this.launcher;
      if (launcher.sessionCounter.get() == requestId) {
         if (launcher.achievementListener == this) {
            // A null result is reported through the failure path with code -1, an empty id and an
            // explanatory message.
            if (result == null) {
               launcher.reportAchievementResult(-1L, "", "achievement result is null");
            } else {
               String acid = result.getAchievementId();
               String acname = result.getAchievementName();
               // A null id or name becomes an empty string; the success flag is true and the
               // message is empty.
               launcher.nativeAchievementResult(true, code, acid != null ? acid : "", acname != null ? acname : "", result.getAchievementType(), result.getCurrentStep(), "");
            }
         }
      }
   }

   @Override
   public final void onAchievementFailure(String achievementId, long code, String message) {
      EmbedDradaBexGameLauncher launcher = this.launcher;
      if (launcher.sessionCounter.get() == requestId) {
         if (launcher.achievementListener == this) {
            launcher.reportAchievementResult(code, achievementId, message);
         }
      }
   }
}
