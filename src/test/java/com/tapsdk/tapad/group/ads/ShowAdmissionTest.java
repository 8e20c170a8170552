/*
 * Checks that the core shows only banners it handed out. The test first loads a banner through the
 * SDK and confirms it has a view until destroy removes it. It then loads a session straight from
 * the network's banner loader, outside the core, and wraps it in a DirichletBannerAd by hand. The
 * core never issued that session, so both its view lookup and its show must leave nothing on
 * screen.
 */
package com.tapsdk.tapad.group.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.TestMedia;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.lib_csjadapter.TapCSJBannerLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Show admission: a banner the SDK loaded shows once the core admits it; an ad the core never
 * handed out is refused, so neither its view nor its show reaches the screen, and a destroyed
 * banner is refused too.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdmissionTest {

    @Test
    public void theCoreAdmitsOnlyTheAdsItHandedOut() {
        assertTrue(TestMedia.start());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the listener set the loaded ad from inside the anonymous class.
        DirichletBannerAd[] loaded = new DirichletBannerAd[1];
        DirichletAdManager.get().createAdNative(activity).loadBannerAd(
                new DirichletAdRequest.Builder().withSpaceId(100 + TestMedia.BANNER).build(),
                new DirichletAdNative.BannerAdListener() {
                    @Override public void onError(int code, String message) { }
                    @Override public void onBannerAdLoad(DirichletBannerAd ad) { loaded[0] = ad; }
                });
        TestMedia.pump(() -> loaded[0] != null);
        assertNotNull(loaded[0].getBannerView());
        // After destroy, getBannerView returns null rather than the earlier view.
        loaded[0].destroy();
        assertNull(loaded[0].getBannerView());

        List<AdapterBannerSession> sessions = new ArrayList<>();
        // Loads through the adapter directly, so the result never passes through the core's
        // hand-out path.
        new TapCSJBannerLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterLoadRequest("9002", 0, 0, 1, 1, 0L, null, null, false),
                new AdapterLoadCallback<AdapterBannerSession>() {
                    @Override public void onSuccess(List<? extends AdapterBannerSession> ads) { sessions.addAll(ads); }
                    @Override public void onFailure(int code, String message) { }
                });
        // The loader answers through the main looper, so it must be idled before the session count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sessions.size());
        // Wrapped by hand, so the core has no record of this banner.
        DirichletBannerAd banner = new DirichletBannerAd(new BannerAdImpl(sessions.get(0)));
        assertNull(banner.getBannerView());
        banner.show(activity, 320, 50);
        shadowOf(Looper.getMainLooper()).idle();
        View view = sessions.get(0).getView();
        // Passes either when the session made no view or when its view was never attached to a
        // parent.
        assertTrue(view == null || view.getParent() == null);
    }
}
