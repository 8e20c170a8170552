/*
 * Tests the GDT adapter's reward flow by recording every step in one ordered list: init, show,
 * then each sink callback. init() runs TapGDTManagerHolder.initialize and idles the main looper so
 * its callback is recorded before the load. The loader then delivers a hosted reward session,
 * which takes an event sink and is shown on a new activity. The final list fixes the order: the
 * transaction summary is reported before the reward verdict.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The GDT adapter over the SDK stand-in: a reward video's reward reports the network's transaction
// before the reward the request names.
@RunWith(RobolectricTestRunner.class)
public class TapGDTAdapterTest {

    /**
     * Records "init" or "init fail <code>" into the caller's list, so the outcome appears first in
     * the final comparison; it asserts nothing itself.
     */
    private static void init(List<String> events) {
        AdapterInitConfig config = new AdapterInitConfig("1200000001", "lite", "key", "client", "channel", "", 0L,
                true, true, true, false, false, false, false, false, false, true, false, false, true, false, false,
                0, 0, false, false, null, null);
        new TapGDTManagerHolder().initialize(RuntimeEnvironment.getApplication(), config, new AdapterInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(int code, String message) {
                events.add("init fail " + code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardVideoReportsTheTransactionThenVerifies() {
        List<String> events = new ArrayList<>();
        init(events);
        List<AdapterRewardSession> sessions = new ArrayList<>();
        // Placement 7002 asks for reward amount 5, name coin, user user-1 and extra string extra.
        new TapGDTRewardedAdLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterRewardLoadRequest(new AdapterLoadRequest("7002", 0, 0, 1, 1, 0L, "", null, false),
                        0, 0, 0, false, 5, "coin", "user-1", "extra"),
                new AdapterLoadCallback<AdapterRewardSession>() {
                    @Override public void onSuccess(List<? extends AdapterRewardSession> loaded) { sessions.addAll(loaded); }
                    // A load failure is logged as an event; with no session, sessions.get(0) below
                    // throws.
                    @Override public void onFailure(int code, String message) { events.add("load fail " + code); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        AdapterHostedRewardSession session = (AdapterHostedRewardSession) sessions.get(0);
        session.setEventSink(new AdapterAdEventSink() {
            @Override public void onShow(View view) { events.add("show"); }
            // Only whether the summary carries provider_transaction_id is recorded, which gives
            // "transaction true" when it is present.
            @Override public void onRewardVerificationObserved(Map<String, Object> summary) {
                events.add("transaction " + (summary.get("provider_transaction_id") != null));
            }
            @Override public void onRewardVerify(boolean verified, int amount, String name, int code, String msg) {
                events.add("reward " + verified + " " + amount + " " + name);
            }
            @Override public void onClose() { events.add("close"); }
        });
        session.show(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // The transaction line sits between show and reward, and the reward uses the request's
        // amount 5 and name coin.
        assertEquals(List.of("init", "show", "transaction true", "reward true 5 coin", "close"), events);
    }
}
