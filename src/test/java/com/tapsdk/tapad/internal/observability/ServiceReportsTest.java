/*
 * Checks that reports reach a local ad service once report_origin points at it. The test loads a
 * native feed on space 205 and polls the service's events until the fill event for that space
 * appears. It then sends one user action and expects both an "ok" callback and the amount recorded
 * by the service. The service is stopped in a finally block even when an assertion fails.
 */
package com.tapsdk.tapad.internal.observability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.TestMedia;
import com.tapsdk.tapad.internal.UserActionReporter;
import com.taptap.lite.stubserver.AdServiceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's reports reach the ad service at the media's report address: what a load reports goes
 * out through the telemetry queue, and the publisher's user actions are taken with success.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportsTest {

    /**
     * A match needs the event name "fact_3" and a "fields" object whose space_id is 205; a missing
     * "fields" fails the check instead of throwing.
     */
    private static boolean isTheFill(JSONObject event) {
        JSONObject fields = event.optJSONObject("fields");
        return "fact_3".equals(event.optString("event")) && fields != null
                && fields.optLong("space_id") == 200 + TestMedia.NATIVE_FEED;
    }

    @Test
    public void aLoadsTelemetryAndTheUserActionsReachTheService() throws Exception {
        assertTrue(TestMedia.start());
        // Started after TestMedia.start, so the SDK only learns its address from the setting
        // below.
        AdServiceServer service = AdServiceServer.start();
        try {
            // Redirects reports for everything after this line; the load below is the first to use
            // it.
            DirichletSdk.putMediaGlobalSettings("report_origin", service.origin());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DirichletAdManager.get().createAdNative(activity).loadNativeFeedAd(
                    new DirichletAdRequest.Builder().withSpaceId(200 + TestMedia.NATIVE_FEED).build(),
                    new DirichletAdNative.NativeFeedAdListener() {
                        @Override public void onError(int code, String message) { }
                        // The listener ignores the load's result, because only the telemetry it
                        // produces is checked.
                        @Override public void onNativeFeedAdLoad(List ads) { }
                    });
            // The load's fill (fact 3) names its space. A batch an earlier test left for its stopped
            // service holds the queue until its retry, five seconds on.
            for (int i = 0; i < 3; i++) {
                TestMedia.pump(() -> service.events().stream().anyMatch(ServiceReportsTest::isTheFill));
            }
            assertTrue(service.events().stream().anyMatch(ServiceReportsTest::isTheFill));

            List<String> got = new CopyOnWriteArrayList<>();
            // A single action whose third argument, 600, is the amount checked at the end.
            UserActionReporter.reportUserActions(new UserAction[]{new UserAction(2, 1_700_000_000_000L, 600L, true)},
                    new Callback() {
                        @Override public void onSuccess() { got.add("ok"); }
                        @Override public void onError(AdException exception) { got.add(exception.getMessage()); }
                    });
            // Either callback ends the wait; an error adds its message, which then fails the
            // equality check.
            TestMedia.pump(() -> !got.isEmpty());
            assertEquals(List.of("ok"), got);
            assertEquals(600L, service.userActions().get(0).getLong("amount"));
        } finally {
            // Stopping here frees the server, but batches still addressed to it can delay the next
            // test's queue.
            service.stop();
        }
    }
}
