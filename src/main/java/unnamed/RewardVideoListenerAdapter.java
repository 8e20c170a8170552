/*
 * Turns the ad SDK's reward-video callbacks into tasks that it hands to
 * RewardVideoLoader.runOnMain, each carrying the request's start time.
 */
package unnamed;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

public final class RewardVideoListenerAdapter implements DirichletAdNative.RewardVideoAdListener {

	public final RewardVideoLoader loader;
	public final long startTime;

	public RewardVideoListenerAdapter(RewardVideoLoader rewardVideoLoader, long startTime) {
		this.loader = rewardVideoLoader;
		this.startTime = startTime;
	}

	@Override // com.tapsdk.tapad.group.DirichletAdNative.RewardVideoAdListener
	public final void onError(int code, String message) {
		// Only the code, the start time and 0 reach the task; the message string is not passed on.
		RewardVideoLoader rewardVideoLoader = this.loader;
		// The error code goes along with RewardVideoErrorTask.
		rewardVideoLoader.runOnMain(new RewardVideoErrorTask(rewardVideoLoader, code, this.startTime, 0));
	}

	@Override // com.tapsdk.tapad.group.DirichletAdNative.RewardVideoAdListener
	public final void onRewardVideoAdLoad(DirichletRewardVideoAd dirichletRewardVideoAd) {
		RewardVideoLoader rewardVideoLoader = this.loader;
		// A loaded ad goes to the loader inside an AdErrorTask, together with the same start time.
		rewardVideoLoader.runOnMain(new AdErrorTask(rewardVideoLoader, dirichletRewardVideoAd, this.startTime));
	}
}
