package unnamed;

/**
 * 开屏广告的的事件回调接口
 */
public interface SplashAdEventListener {

    /**
     * 广告被点击
     */
    void onSplashAdClick(SplashAd ad);

    /**
     * 广告关闭
     */
    void onSplashAdClose(SplashAd ad, int closeType);

    /**
     * 广告展示
     */
    void onSplashAdShow(SplashAd ad);

}
