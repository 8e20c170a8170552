/*
 * Tests the CSJ adapter's loaders through the group adapter interfaces.
 * TapCSJManagerHolder.initialize sets a static init flag that the loaders check. A loader then
 * reports loaded sessions or a failure code to an AdapterLoadCallback. Recorder collects both load
 * results and ad events, so a test compares their order as one list. Because the flag is shared,
 * the refusal test runs init again at its end. The splash test reads the AdSlot the ad was
 * requested with by reflection to check its size.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.byazt.bvv.Placeholder;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdSlot;

// The CSJ adapter over the SDK stand-in: init gates every loader, and a loaded reward video reports
// its show, reward and close through the session (the SDK's job tests load the other formats).
@RunWith(RobolectricTestRunner.class)
public class TapCSJAdapterTest {

    /**
     * Only the placement id varies; every other field is a fixed zero, one, null or false.
     */
    private static AdapterLoadRequest common(String placementId) {
        return new AdapterLoadRequest(placementId, 0, 0, 1, 1, 0L, null, null, false);
    }

    /**
     * Generic over the session type, so one recorder fits reward, banner and splash loaders; it
     * also serves as the event sink given to a session.
     */
    private static final class Recorder<T> implements AdapterLoadCallback<T>, AdapterAdEventSink {
        final List<T> sessions = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(List<? extends T> loaded) {
            sessions.addAll(loaded);
        }

        @Override
        public void onFailure(int code, String message) {
            // A failure is recorded in events, not sessions, so a refused load shows up as "fail
            // <code>" beside any ad events.
            events.add("fail " + code);
        }

        @Override
        public void onShow(View view) {
            events.add("show");
        }

        @Override
        public void onClick(View view) {
            events.add("click");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onRewardVerify(boolean verified, int amount, String name, int code, String msg) {
            events.add("reward " + verified + " " + amount + " " + name);
        }
    }

    private static void init() {
        AdapterInitConfig config = new AdapterInitConfig("5000001", "lite", "key", "client", "channel", "", 0L,
                true, true, true, false, false, false, false, false, false, true, false, false, true, false, false,
                0, 0, false, false, null, null);
        List<String> result = new ArrayList<>();
        // A new holder is made on each call; its callback result is checked only after the main
        // looper is idled, when the initialization has run.
        new TapCSJManagerHolder().initialize(RuntimeEnvironment.getApplication(), config, new AdapterInitCallback() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFailure(int code, String message) {
                result.add("fail " + code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one "ok" is required, so every test that calls this fails if init fails or
        // reports more than once.
        assertEquals(List.of("ok"), result);
    }

    @Test
    public void rewardVideoLoadsShowsAndVerifies() {
        init();
        Recorder<AdapterRewardSession> recorder = new Recorder<>();
        // Placement 9001 asks for amount 5 and name coin; the session arrives only after the
        // looper idles.
        new TapCSJRewardedAdLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterRewardLoadRequest(common("9001"), 0, 0, 0, false, 5, "coin", "user-1", ""), recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.sessions.size());
        // The session is cast to the hosted reward kind, which is the type that accepts
        // setEventSink and show.
        AdapterHostedRewardSession session = (AdapterHostedRewardSession) recorder.sessions.get(0);
        assertTrue(session.isValid());

        // The sink is attached before show so the show event is recorded.
        session.setEventSink(recorder);
        session.show(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // The reward line carries the request's amount 5 and name coin, with verified true.
        assertEquals(List.of("show", "reward true 5 coin", "close"), recorder.events);
    }

    @Test
    public void loadersRefuseUntilInitSucceeds() {
        // Clearing the shared flag acts as a failed init without calling initialize.
        TapCSJManagerHolder.initSuccess.set(false);
        Recorder<AdapterRewardSession> reward = new Recorder<>();
        new TapCSJRewardedAdLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterRewardLoadRequest(common("9001"), 0, 0, 0, false, 5, "coin", "user-1", ""), reward);
        Recorder<AdapterBannerSession> banner = new Recorder<>();
        new TapCSJBannerLoader().load(RuntimeEnvironment.getApplication(), common("9002"), banner);
        shadowOf(Looper.getMainLooper()).idle();
        // The two loaders refuse with different codes: -1 for the reward loader and 9999 for the
        // banner loader.
        assertEquals(List.of("fail -1"), reward.events);
        assertEquals(List.of("fail 9999"), banner.events);
        assertTrue(reward.sessions.isEmpty() && banner.sessions.isEmpty());
        // The SDK's other tests load through the network: it is started again.
        init();
    }

    @Test
    public void portraitSplashAsksForTheShortSideAsWidth() throws Exception {
        init();
        Recorder<AdapterSplashSession> recorder = new Recorder<>();
        new TapCSJSplashAdLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterSplashLoadRequest(common("9003"), 0, 0, 0, false, 0, 3000L, false), recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // The splash session keeps its ad in a private field named ad, and that Placeholder keeps
        // the AdSlot it sent in slot; both are opened by reflection.
        Field ad = TapCSJSplashSession.class.getDeclaredField("ad");
        Field slot = Placeholder.class.getDeclaredField("slot");
        ad.setAccessible(true);
        slot.setAccessible(true);
        AdSlot sent = (AdSlot) slot.get(ad.get(recorder.sessions.get(0)));
        // For a portrait request the width is smaller than the height, so the short side was given
        // as the width.
        assertTrue(sent.expressWidthDp < sent.expressHeightDp);
    }
}
