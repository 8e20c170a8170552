package com.tapsdk.tapad.group.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.lib_csjadapter.TapCSJBannerLoader;
import com.tapsdk.tapad.lib_csjadapter.TapCSJManagerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Show admission: a loaded network banner shows only once the core admits it. An ad the core never
 * handed out is refused, so neither its view nor its show reaches the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdmissionTest {

    @Test
    public void bannerWithoutTheCoresAdmissionNeverShows() {
        AdapterInitConfig config = new AdapterInitConfig("5000001", "lite", "key", "client", "channel", "", 0L,
                true, true, true, false, false, false, false, false, false, true, false, false, true, false, false,
                0, 0, false, false, null, null);
        new TapCSJManagerHolder().initialize(RuntimeEnvironment.getApplication(), config, new AdapterInitCallback() {
            @Override public void onSuccess() { }
            @Override public void onFailure(int code, String message) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        List<AdapterBannerSession> sessions = new ArrayList<>();
        new TapCSJBannerLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterLoadRequest("9002", 0, 0, 1, 1, 0L, null, null, false),
                new AdapterLoadCallback<AdapterBannerSession>() {
                    @Override public void onSuccess(List<? extends AdapterBannerSession> loaded) { sessions.addAll(loaded); }
                    @Override public void onFailure(int code, String message) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sessions.size());

        DirichletBannerAd banner = new DirichletBannerAd(new BannerAdImpl(sessions.get(0)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(banner.getBannerView());
        banner.show(activity, 320, 50);
        shadowOf(Looper.getMainLooper()).idle();
        View view = sessions.get(0).getView();
        assertTrue(view == null || view.getParent() == null);
    }
}
