package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Auto-ads: the pool loads each placement's ad itself and shows it; before the SDK's init the
 * splash, banner, interstitial and reward video placements each report the load's failure and show
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoAdsTest {

    @Test
    public void placementsReportTheLoadFailureBeforeInit() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DirichletAdNative adNative = DirichletAdManager.get().createAdNative(activity);
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(7L).build();
        adNative.showSplashAutoAd(request, new FrameLayout(activity), new DirichletAdNative.SplashAutoAdListener() {
            @Override public void onError(int code, String message) { got.add("splash " + code); }
            @Override public void onAdShow() { got.add("splash shown"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { }
            @Override public void onAdShowError(int code, String message) { got.add("splash show error"); }
        });
        adNative.showInterstitialAutoAd(request, activity, new DirichletAdNative.InterstitialAutoAdListener() {
            @Override public void onError(int code, String message) { got.add("interstitial " + code); }
            @Override public void onAdShow() { got.add("interstitial shown"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { }
        });
        adNative.showRewardVideoAutoAd(request, activity, new DirichletAdNative.RewardVideoAutoAdListener() {
            @Override public void onError(int code, String message) { got.add("reward " + code); }
            @Override public void onAdShow() { got.add("reward shown"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { }
            @Override public void onAdShowError(int code, String message) { }
            @Override public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
                got.add("rewarded");
            }
        });
        FrameLayout bannerRoot = new FrameLayout(activity);
        adNative.showBannerAutoAd(request, bannerRoot, new DirichletAdNative.BannerAutoAdListener() {
            @Override public void onError(int code, String message) { got.add("banner " + code); }
            @Override public void onAdShow() { got.add("banner shown"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { }
        });
        for (int i = 0; i < 200 && got.size() < 4; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, got.size());
        assertEquals(List.of("banner 200001", "interstitial 200001", "reward 200001", "splash 200001"),
                got.stream().sorted().collect(java.util.stream.Collectors.toList()));
    }
}
