package unnamed;

import android.os.Bundle;

/**
 * Both onRewardVerify and onRewardArrived report whether a reward is valid, each with different
 * extra data. Implementations should expect both.
 */
public interface RewardAdCallback {
    /**
     * 广告展示回调
     */
    void onAdShow();

    /**
     * 广告关闭回调
     */
    void onAdClose();

    /**
     * 视频播放完成回调
     */
    void onVideoComplete();

    /**
     * 视频播放失败回调
     */
    void onVideoError();

    /**
     * 视频跳过回调
     */
    void onSkippedVideo();

    /**
     * 奖励验证回调
     *
     * @param rewardVerify 是否有效
     * @param rewardAmount 激励个数
     * @param rewardName 激励名称
     * @param code 服务器请求错误码
     * @param error 服务器请求错误信息
     */
    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String error);

    void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

    void onAdVideoBarClick();
}
