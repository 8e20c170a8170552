/*
 * Holds the string names used to ask whether the platform offers a capability, such as login,
 * payment, rewarded video ads, achievements, leaderboards, sharing, relations or vibration. The
 * INSTANCE singleton holds no state of its own.
 */
package com.zaldetia.sdkbridge.base;

/**
 * 对平台能力的判定标志
 */
public final class ManagerFeature {
    public final static ManagerFeature INSTANCE = new ManagerFeature();

    private ManagerFeature() {
    }

    // 微信用户信息
    public final static String USER_INFO = "WxUserInformation";

    // 微信授权
    public final static String AUTHORIZATION = "WxAuthorization";

    // 微信隐私检测
    public final static String PRIVACY_AUTHORIZE= "WxPrivacy";

    // 微信登录
    public final static String LOGIN = "WxLogin";

    // 微信支付（虚拟支付）
    public final static String PAYMENT = "WxVirtualPayment";

    // 激励视频广告
    public final static String REWARDED_VIDEO_AD = "RewardedVideoAd";

    // 成就系统
    public final static String ACHIEVEMENT = "TapAchievement";

    // 排行榜
    public final static String LEADER_BOARD = "TapLeaderboard";

    // 分享
    public final static String SHARED = "TapShare";

    // 好友关系
    public final static String RELATION = "TapRelation";

    // 微信震动
    public final static String VIBRATE = "WxVibrate";
}
