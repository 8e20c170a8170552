package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group's loads (splash, banner, interstitial, reward video, native and express feed) check the
 * request and the context, and wait for the SDK's init: before it each listener hears
 * sdk_not_initialized and gets no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGroupLoadTest {

    private final List<String> got = new CopyOnWriteArrayList<>();

    private abstract class Heard implements DirichletAdNative.SplashAdListener, DirichletAdNative.BannerAdListener,
            DirichletAdNative.InterstitialAdListener, DirichletAdNative.RewardVideoAdListener,
            DirichletAdNative.NativeFeedAdListener, DirichletAdNative.NativeExpressAdListener {
        @Override public void onError(int code, String message) { got.add(code + ":" + message); }
        @Override public void onSplashAdLoad(DirichletSplashAd ad) { got.add("splash"); }
        @Override public void onBannerAdLoad(DirichletBannerAd ad) { got.add("banner"); }
        @Override public void onInterstitialAdLoad(DirichletInterstitialAd ad) { got.add("interstitial"); }
        @Override public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) { got.add("reward"); }
        @Override public void onNativeFeedAdLoad(List ads) { got.add("native"); }
        @Override public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) { got.add("express"); }
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && got.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void everyFormatWaitsForInitAndRequestsAreChecked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DirichletAdNative adNative = DirichletAdManager.get().createAdNative(activity);
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(123L).build();
        Heard l = new Heard() { };
        adNative.loadSplashAd(request, l);
        adNative.loadBannerAd(request, l);
        adNative.loadInterstitialAd(request, l);
        adNative.loadRewardVideoAd(request, l);
        adNative.loadNativeFeedAd(request, l);
        adNative.loadExpressFeedAd(request, l);
        await(6);
        // The core's failures reach the listener as adapter errors: request id, code, reason.
        String notInitialized = "200001:,-1,sdk_not_initialized";
        assertEquals(List.of(notInitialized, notInitialized, notInitialized, notInitialized, notInitialized,
                notInitialized), got);

        got.clear();
        adNative.loadSplashAd(new DirichletAdRequest.Builder().build(), l);
        await(1);
        DirichletAdManager.get().createAdNative(RuntimeEnvironment.getApplication()).loadSplashAd(request, l);
        await(2);
        assertEquals(List.of("200001:invalid ad request", "-1:context 必须是 Activity"), got);
    }
}
