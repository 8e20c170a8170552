/*
 * Checks that each auto placement loads and shows its ad in one call, and that a preloaded splash
 * is waited for and then shown. The test starts the media, preloads the splash space, and waits
 * until the native object's shell records it. It then lays out containers and fires the four auto
 * calls without waiting between them. Each listener appends a string to a shared list, and the
 * test passes only when exactly the four "shown" entries arrive.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Auto-ads: a preloaded splash waits for its placement, and each auto placement (splash, banner,
 * interstitial, reward video) loads its ad through the SDK and shows it in one call.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoAdsTest {

    @Test
    public void preloadAndEachPlacementShowItsAd() {
        assertTrue(TestMedia.start());
        // Callbacks may arrive on other threads, so a copy-on-write list keeps their appends from
        // racing the test's reads.
        List<String> got = new CopyOnWriteArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One native object serves all four placements, so they share its shell and its preloaded
        // map.
        DirichletAdNative adNative = DirichletAdManager.get().createAdNative(activity);
        // Space 103 is format 3 on network type 2 in the routes TestMedia.start registers, which
        // are spaces 100 plus the format.
        DirichletAdRequest splash = new DirichletAdRequest.Builder().withSpaceId(100 + TestMedia.SPLASH).build();
        adNative.preLoad(splash, 3);
        // Reaches into the implementation's shell, so this cast only holds while createAdNative
        // returns DirichletAdNativeImpl. The wait gives up after five seconds; the splash show
        // below then runs without a preload.
        TestMedia.pump(() -> ((DirichletAdNativeImpl) adNative).shell.preloaded.containsKey(splash.spaceId));
        LinearLayout page = new LinearLayout(activity);
        FrameLayout splashRoot = new FrameLayout(activity);
        FrameLayout bannerRoot = new FrameLayout(activity);
        // Both roots go into the activity's content view, so the splash and the banner are drawn
        // into attached containers.
        page.addView(splashRoot);
        page.addView(bannerRoot);
        activity.setContentView(page);
        adNative.showSplashAutoAd(splash, splashRoot, new DirichletAdNative.SplashAutoAdListener() {
            @Override public void onError(int code, String message) { got.add("splash " + code); }
            @Override public void onAdShow() { got.add("splash shown"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { }
            @Override public void onAdShowError(int code, String message) { got.add("splash show error"); }
        });
        adNative.showInterstitialAutoAd(new DirichletAdRequest.Builder().withSpaceId(100 + TestMedia.INTERSTITIAL).build(),
                activity, new DirichletAdNative.InterstitialAutoAdListener() {
                    @Override public void onError(int code, String message) { got.add("interstitial " + code); }
                    @Override public void onAdShow() { got.add("interstitial shown"); }
                    @Override public void onAdClick() { }
                    @Override public void onAdClose() { }
                });
        // Reward uses space 202, which TestMedia routes to network type 3 rather than type 2.
        adNative.showRewardVideoAutoAd(new DirichletAdRequest.Builder().withSpaceId(200 + TestMedia.REWARD).build(),
                activity, new DirichletAdNative.RewardVideoAutoAdListener() {
                    @Override public void onError(int code, String message) { got.add("reward " + code); }
                    @Override public void onAdShow() { got.add("reward shown"); }
                    @Override public void onAdClick() { }
                    @Override public void onAdClose() { }
                    @Override public void onAdShowError(int code, String message) { }
                    @Override public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
                    }
                });
        adNative.showBannerAutoAd(new DirichletAdRequest.Builder().withSpaceId(100 + TestMedia.BANNER).build(), bannerRoot,
                new DirichletAdNative.BannerAutoAdListener() {
                    @Override public void onError(int code, String message) { got.add("banner " + code); }
                    @Override public void onAdShow() { got.add("banner shown"); }
                    @Override public void onAdClick() { }
                    @Override public void onAdClose() { }
                });
        // Waits for any four callbacks, so an error entry also ends the wait and then fails the
        // comparison below.
        TestMedia.pump(() -> got.size() >= 4);
        // Sorting removes the order in which the placements answered; "banner shown" sorts first
        // and "splash shown" last.
        assertEquals(List.of("banner shown", "interstitial shown", "reward shown", "splash shown"),
                got.stream().sorted().collect(Collectors.toList()));
    }
}
