/*
 * Adapts rewarded-video ad events to RewardVideoLoader. Each event except a click is wrapped in a
 * task carrying this listener's requestId and posted through host.runOnMain; clicks are ignored.
 */
package unnamed;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

public final class RewardAdListener implements DirichletRewardVideoAd.RewardAdInteractionListener {
   public final RewardVideoLoader host;
   public final long requestId;

   public RewardAdListener(RewardVideoLoader host, long requestId) {
      this.host = host;
      this.requestId = requestId;
   }

   @Override
   public final void onAdClick() {
   }

   @Override
   public final void onAdClose() {
      RewardVideoLoader host = this.host;
      long requestId = this.requestId;
      // Close and show share DelayedAction and are told apart by the last argument: 0 here, 1 for
      // show.
      host.runOnMain(new DelayedAction(host, requestId, 0));
   }

   @Override
   public final void onAdShow() {
      RewardVideoLoader host = this.host;
      long requestId = this.requestId;
      host.runOnMain(new DelayedAction(host, requestId, 1));
   }

   @Override
   public final void onAdShowError(int code, String message) {
      RewardVideoLoader host = this.host;
      long requestId = this.requestId;
      // The error message is not forwarded; only the code reaches the task.
      host.runOnMain(new RewardVideoErrorTask(host, code, requestId, 1));
   }

   @Override
   public final void onRewardVerify(boolean rewardVerified, int rewardAmount, String rewardName, int errorCode, String errorMessage) {
      RewardVideoLoader host = this.host;
      long requestId = this.requestId;
      // errorCode and errorMessage are dropped; the task gets the verified flag, reward name and
      // amount.
      host.runOnMain(new RewardAttemptTask(host, requestId, rewardVerified, rewardName, rewardAmount));
   }
}
