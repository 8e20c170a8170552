/*
 * Runs ads end to end from the DirichletAdManager entry point with TestMedia started, recording
 * each ad callback as a string in the shared got list. In the first test, a load callback shows a
 * reward ad on a host activity. opened() then builds whichever BaseAdActivity subclass the host
 * started and waits for the show callback, and find() walks the page's views to locate the ad's
 * material and its close button by text. The second test calls AdSurfaceLauncher directly to
 * create and launch a surface.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.TestMedia;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The full-screen ad activities: a core-hosted ad (the network's native material) opens the ad
 * activity of its surface, which shows the network's ad in the page the core draws; its close
 * button closes the page and the ad (a reward ad shown to its close earns its reward). A surface
 * with no core instance behind it finishes at once, and an unknown surface starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurfaceTest {

    /**
     * Callbacks are appended while TestMedia.pump polls contains, so a copy-on-write list is used,
     * which allows reads during writes.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    /**
     * One listener serves both reward and interstitial ads; each callback becomes a short string,
     * so a test checks order by comparing the whole list.
     */
    private final class Listener implements DirichletRewardVideoAd.RewardAdInteractionListener,
            DirichletInterstitialAd.InterstitialAdInteractionListener {
        @Override public void onAdShow() { got.add("show"); }
        @Override public void onAdClick() { got.add("click"); }
        @Override public void onAdClose() { got.add("close"); }
        @Override public void onAdShowError(int code, String message) { got.add("show error " + code); }
        /**
         * Only amount and name are kept, e.g. 3 and coin give "reward 3 coin"; verified, code and
         * message are dropped.
         */
        @Override public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
            got.add("reward " + amount + " " + name);
        }
    }

    /** The ad activity the host started, run until its page stands. */
    private BaseAdActivity opened(Activity host) throws ClassNotFoundException {
        // Waits until the host has a started activity queued, and only peeks so the intent is
        // still there for the next line to take.
        TestMedia.pump(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The class name of the started intent's component selects the concrete BaseAdActivity
        // subclass; asSubclass throws ClassCastException if it names some other activity.
        Class<? extends BaseAdActivity> kind = Class.forName(started.getComponent().getClassName())
                .asSubclass(BaseAdActivity.class);
        // The activity is built from the started intent, so it receives whatever the launcher put
        // in it; the method returns only once "show" is recorded.
        BaseAdActivity page = Robolectric.buildActivity(kind, started).setup().get();
        TestMedia.pump(() -> got.contains("show"));
        return page;
    }

    private static View find(View root, String text) {
        // A depth-first search that returns the first TextView whose text equals the given string,
        // or null when none matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCoreHostedRewardShowsInTheAdActivityAndItsCloseRewards() throws Exception {
        assertTrue(TestMedia.start());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The request sets space 152, reward name coin and amount 3; the load callback attaches
        // the listener and shows the ad at once.
        DirichletAdManager.get().createAdNative(host).loadRewardVideoAd(new DirichletAdRequest.Builder()
                .withSpaceId(152).withRewardName("coin").withRewardAmount(3).build(), new DirichletAdNative.RewardVideoAdListener() {
            @Override public void onError(int code, String message) { got.add(code + " " + message); }
            @Override public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new Listener());
                ad.showRewardVideoAd(host);
            }
        });
        BaseAdActivity page = opened(host);
        // The network's material is in the page: the placeholder's own view.
        assertTrue(find(page.container, "Ad 952") != null);
        // find returns null if no such text exists, which would make this click throw; pump then
        // waits for the close callback.
        find(page.container, "关闭").performClick();
        TestMedia.pump(() -> got.contains("close"));
        // The order is fixed: show, then the reward with the request's amount and name, then
        // close.
        assertEquals(List.of("show", "reward 3 coin", "close"), got);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSurfaceWithoutACoreInstanceFinishesAndAnUnknownOneStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Surface 4100 was never created, so launch returns false and starts nothing.
        assertFalse(AdSurfaceLauncher.launch(app, 4100, 0));

        // The options JSON asks for landscape and translucent, and the launch below starts
        // LandscapeTranslucentActivity for it.
        int surface = AdSurfaceLauncher.createSurface(app, 7, null, null, null,
                "{\"orientation\":\"landscape\",\"translucent\":true}");
        assertTrue(AdSurfaceLauncher.launch(app, surface, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LandscapeTranslucentActivity.class.getName(), started.getComponent().getClassName());

        // Only create() is run: the activity finishes during creation without setting container,
        // and the surface is gone from the runtime registry afterwards.
        Activity activity = Robolectric.buildActivity(LandscapeTranslucentActivity.class, started).create().get();
        assertTrue(activity.isFinishing());
        assertNull(((BaseAdActivity) activity).container);
        assertNull(DirichletRuntime.getInstance().surfaceRegistry.get(surface));
    }
}
