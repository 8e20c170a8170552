/*
 * Loads each ad format through DirichletAdManager and DirichletAdNative and follows it from load
 * to show, click, close or reward. Every callback is recorded as a string in got, and the whole
 * list is compared at the end. TestMedia.start must succeed before each test. Space ids are built
 * from its constants, and its pump and tap calls move each test forward until the given condition
 * holds. The later tests cover the SDK's own native feed with its fallback material and a feed
 * item whose image is already in ImageCache. They also cover the error answers for an empty
 * request, a non-activity context and an unrouted space.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.NativeFeedAdImpl;
import com.tapsdk.tapad.internal.ExpressFeedLoader;
import com.tapsdk.tapad.internal.FeedAdItem;
import com.tapsdk.tapad.internal.runtime.image.ImageCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each format loads through the SDK: the ad service's stand-in routes the space to its network's
 * code bit, the network's SDK (stand-in) fills it, and the ad shows through the SDK's own calls.
 * The request and context checks and the no-fill path keep their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGroupLoadTest {

    /**
     * A thread-safe list, because pump conditions read it while listeners append to it.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private Activity activity;
    private DirichletAdNative adNative;

    @Before
    public void start() {
        assertTrue(TestMedia.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ads are requested with an activity context; the last test shows that an application
        // context is refused.
        adNative = DirichletAdManager.get().createAdNative(activity);
    }

    /**
     * Every request carries reward name "coin" and amount 5, which the reward test expects back as
     * "reward true 5 coin".
     */
    private static DirichletAdRequest space(long id) {
        return new DirichletAdRequest.Builder().withSpaceId(id).withRewardName("coin").withRewardAmount(5).build();
    }

    /**
     * One listener serves splash, interstitial and reward ads, so their events use the same
     * wording and whole lists can be compared.
     */
    private final class Interaction implements DirichletSplashAd.AdInteractionListener,
            DirichletInterstitialAd.InterstitialAdInteractionListener, DirichletRewardVideoAd.RewardAdInteractionListener {
        @Override public void onAdShow() { got.add("show"); }
        @Override public void onAdClick() { got.add("click"); }
        @Override public void onAdClose() { got.add("close"); }
        @Override public void onAdShowError(int code, String message) { got.add("show error " + code); }
        @Override public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
            got.add("reward " + verified + " " + amount + " " + name);
        }
    }

    @Test
    public void splashShowsInTheHostsContainerAndATapClosesIt() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        adNative.loadSplashAd(space(100 + TestMedia.SPLASH), new DirichletAdNative.SplashAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onSplashAdLoad(DirichletSplashAd ad) {
                ad.setSplashInteractionListener(new Interaction());
                ad.show(container);
            }
        });
        // The test waits for show before tapping, so the list reads show, click, close in that
        // order.
        TestMedia.pump(() -> got.contains("show"));
        TestMedia.tap(container);
        TestMedia.pump(() -> got.contains("close"));
        assertEquals(List.of("show", "click", "close"), got);
    }

    @Test
    public void bannerShowsItsNetworksView() {
        DirichletBannerAd[] banner = new DirichletBannerAd[1];
        adNative.loadBannerAd(space(200 + TestMedia.BANNER), new DirichletAdNative.BannerAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onBannerAdLoad(DirichletBannerAd ad) { banner[0] = ad; }
        });
        // The wait also ends when an error is recorded in got.
        TestMedia.pump(() -> banner[0] != null || !got.isEmpty());
        banner[0].setBannerInteractionListener(new DirichletBannerAd.BannerInteractionListener() {
            @Override public void onAdShow() { got.add("show"); }
            @Override public void onAdClick() { got.add("click"); }
            @Override public void onAdClose() { got.add("close"); }
        });
        // The show wait below starts only after the banner view becomes the activity's content.
        View view = banner[0].getBannerView();
        activity.setContentView(view);
        TestMedia.pump(() -> got.contains("show"));
        TestMedia.tap(view);
        TestMedia.pump(() -> got.contains("click"));
        assertEquals(List.of("show", "click"), got);
    }

    @Test
    public void interstitialShowsAndCloses() {
        adNative.loadInterstitialAd(space(100 + TestMedia.INTERSTITIAL), new DirichletAdNative.InterstitialAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                ad.setInteractionListener(new Interaction());
                ad.show(activity);
            }
        });
        // Nothing is tapped, so the list is show then close, with no click.
        TestMedia.pump(() -> got.contains("close"));
        assertEquals(List.of("show", "close"), got);
    }

    @Test
    public void rewardVideoPassesOnTheNetworksReward() {
        adNative.loadRewardVideoAd(space(200 + TestMedia.REWARD), new DirichletAdNative.RewardVideoAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new Interaction());
                ad.showRewardVideoAd(activity);
            }
        });
        TestMedia.pump(() -> got.contains("close"));
        // The reward arrives between show and close, with verified true and the amount and name
        // from space().
        assertEquals(List.of("show", "reward true 5 coin", "close"), got);
    }

    @Test
    public void nativeAndExpressFeedsLoadAndTheExpressOneRenders() {
        // Both loads run at once and their callbacks can come in either order. The test therefore
        // waits for two entries and compares them sorted, and "native 1" sorts before "rendered".
        adNative.loadNativeFeedAd(space(100 + TestMedia.NATIVE_FEED), new DirichletAdNative.NativeFeedAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onNativeFeedAdLoad(List ads) { got.add("native " + ads.size()); }
        });
        adNative.loadExpressFeedAd(space(200 + TestMedia.EXPRESS_FEED), new DirichletAdNative.NativeExpressAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                ads.get(0).setExpressRenderListener(new DirichletExpressFeedAd.ExpressRenderListener() {
                    @Override public void onRenderSuccess(View view) { got.add("rendered"); }
                    @Override public void onRenderFail(View view, DirichletExpressFeedAd ad, int code, String message) {
                        got.add("render failed " + code);
                    }
                    @Override public void onAdShow(View view) { got.add("show"); }
                    @Override public void onAdClicked(View view) { got.add("click"); }
                    @Override public void onAdClosed(View view) { got.add("close"); }
                });
                // render is called on the first express ad from inside its load callback; success
                // adds "rendered".
                ads.get(0).render(activity, new FeedOption());
            }
        });
        TestMedia.pump(() -> got.size() >= 2);
        assertEquals(List.of("native 1", "rendered"), got.stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void theSdksOwnNativeFeedShowsItsFallbackWhenTheServiceHasNoMaterial() {
        List<NativeFeedAdImpl> loaded = new CopyOnWriteArrayList<>();
        adNative.loadNativeFeedAd(space(TestMedia.OWN_NATIVE_FEED), new DirichletAdNative.NativeFeedAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onNativeFeedAdLoad(List ads) { loaded.addAll(ads); }
        });
        // The wait also ends on an error, so loaded.get(0) below relies on a successful load.
        TestMedia.pump(() -> !loaded.isEmpty() || !got.isEmpty());
        AdapterNativeFeedSession session = loaded.get(0).feedSession;
        // The expected title is the SDK's fallback text for a space that the service gives no
        // material.
        assertEquals("精彩内容", session.getTitle());
        session.setEventSink(new AdapterAdEventSink() {
            @Override public void onShow(View view) { got.add("show"); }
            @Override public void onClick(View view) { got.add("click"); }
        });
        // The media lays the ad out: its media view (the SDK's placeholder image) and a button.
        FrameLayout container = new FrameLayout(activity);
        View button = new View(activity);
        View media = session.getMediaView();
        container.addView(media);
        container.addView(button);
        // The binding supplies the container and a single click view, the button, with no creative
        // views and no logo layout params. A click on that button is then reported through the
        // event sink.
        session.bind(activity, new AdapterNativeFeedBinding() {
            @Override public FrameLayout getContainer() { return container; }
            @Override public List<View> getClickViews() { return List.of(button); }
            @Override public List<View> getCreativeViews() { return List.of(); }
            @Override public void installProviderContainer(FrameLayout providerContainer) { }
            @Override public FrameLayout.LayoutParams getLogoLayoutParams() { return null; }
            @Override public boolean isSelfDoubleWindow() { return false; }
        });
        // show is expected only after the container becomes the activity's content.
        activity.setContentView(container);
        TestMedia.pump(() -> got.contains("show"));
        button.performClick();
        // The placeholder image is the first child of the media view's first child; a drawable on
        // it shows that the fallback image was set.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) media).getChildAt(0)).getChildAt(0);
        assertEquals(List.of("show", "click"), got);
        assertTrue(image.getDrawable() != null);
    }

    @Test
    public void anSdkRenderedFeedItemShowsItsWebImage() throws Exception {
        String url = "https://ads.example/feed.png";
        // The cache is filled in advance under the URL plus "#0x0", and the item then shows that
        // bitmap.
        ImageCache.put(url + "#0x0", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // render_owner "sdk" makes the item build its own ad view, whose first child is the image
        // checked below.
        FeedAdItem item = new FeedAdItem(new ExpressFeedLoader(activity, null), 7, new JSONObject(
                "{\"images\":[{\"image_url\":\"" + url + "\"}],\"media_extra_info\":{\"render_owner\":\"sdk\"}}"));
        ImageView image = (ImageView) ((ViewGroup) item.getAdView()).getChildAt(0);
        TestMedia.pump(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() != null);
    }

    @Test
    public void requestChecksAndTheNoFillPathKeepTheirAnswers() {
        DirichletAdNative.BannerAdListener heard = new DirichletAdNative.BannerAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onBannerAdLoad(DirichletBannerAd ad) { got.add("banner"); }
        };
        // A request built with no fields fails with 200001 "invalid ad request".
        adNative.loadBannerAd(new DirichletAdRequest.Builder().build(), heard);
        // Each pump waits for one more entry, so the three answers are recorded in the order of
        // the requests.
        TestMedia.pump(() -> got.size() == 1);
        // The same kind of space asked through the application context is refused with -1 and the
        // context message.
        DirichletAdManager.get().createAdNative(RuntimeEnvironment.getApplication()).loadBannerAd(space(101), heard);
        TestMedia.pump(() -> got.size() == 2);
        // A space the media routes to no code bit ends in the SDK's own no-fill.
        adNative.loadBannerAd(space(999), heard);
        TestMedia.pump(() -> got.size() == 3);
        assertEquals(List.of("200001 invalid ad request", "-1 context 必须是 Activity",
                "200002 无填充广告 (-9658,no_route)"), got);
    }
}
