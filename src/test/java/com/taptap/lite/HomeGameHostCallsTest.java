/*
 * Drives the home page's bridge through HostCalls: each test starts the activity with
 * HostCalls.start() and sends numbered calls whose answers come back as strings, a refusal reading
 * "null " followed by its message. Tests that check telemetry first call telemetry(), which starts
 * a TelemetryServer and points the analytics base setting at it through a system property. After
 * each test, stopTelemetry clears that property and stops the server. Where delivery runs off the
 * test thread, the tests poll with short sleeps until the server holds the expected events or a
 * deadline passes.
 */
package com.taptap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.taptap.lite.host.AbnormalExitCollector;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.stubserver.TelemetryServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

// The home page's game, storage, telemetry, crash, sound and video host calls as the engine makes
// them on the started MainActivity (its registerEntryHandlers and its NativeBridge's handlers).
@RunWith(RobolectricTestRunner.class)
public class HomeGameHostCallsTest {
    /**
     * Set only by telemetry(), so it stays null in tests that never call it; stopTelemetry checks
     * for that before stopping.
     */
    private TelemetryServer telemetry;

    /** A telemetry server that the analytics target points at (lite.analytics.base) for this test. */
    private TelemetryServer telemetry() throws Exception {
        telemetry = TelemetryServer.start();
        // Each test that needs it calls telemetry() before HostCalls.start(), so the property is
        // already set when the activity starts.
        System.setProperty(AppHost.ANALYTICS_BASE_SETTING, telemetry.baseUrl());
        return telemetry;
    }

    @After
    public void stopTelemetry() {
        // Cleared even when no server was started, so no analytics base leaks into a later test in
        // the same JVM.
        System.clearProperty(AppHost.ANALYTICS_BASE_SETTING);
        if (telemetry != null) telemetry.stop();
    }

    @Test
    public void aLinkOpenedWhileRunningIsTakenOnce() throws Exception {
        HostCalls calls = HostCalls.start();
        // The link reaches the already running activity through onNewIntent rather than as its
        // launch intent, and the host reports it with phase "warm".
        calls.activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://home/game?id=7")));
        JSONObject link = new JSONObject(calls.call("lite.deeplink.take", "{}", 1)).getJSONObject("link");
        assertEquals("exampleapp://home/game?id=7", link.getString("url"));
        assertEquals("warm", link.getString("phase"));
        // Taking the link consumes it, so a second take answers a null link and each link is
        // handed to the page once.
        assertEquals("{\"link\":null}", calls.call("lite.deeplink.take", "{}", 2));
    }

    @Test
    public void networkStatusItsSettingsAndItsChanges() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network gets the internet capability before the activity starts, so the first
        // status call answers available true.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        HostCalls calls = HostCalls.start();
        assertEquals("{\"available\":true,\"restricted\":false}", calls.call("lite.network", "{\"action\":\"status\"}", 1));
        assertEquals("{\"opened\":true}", calls.call("lite.network", "{\"action\":\"openSettings\"}", 2));
        Intent started = shadowOf(calls.activity).getNextStartedActivity();
        // Only the prefix is asserted, so any android.settings action passes.
        assertTrue(started.getAction(), started.getAction().startsWith("android.settings."));
        // The default network loses its internet: the watcher tells the page.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // Each registered callback is invoked directly, and the main looper is idled afterwards so
        // the event posted to the page has run before lines() is read.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), null);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(String.join("\n", calls.lines()).contains(
                "hostEvent 0 lite.networkChanged {\"available\":false,\"restricted\":false}"));
    }

    @Test
    public void aLaunchWithoutPrivacyConsentIsRefused() throws Exception {
        HostCalls calls = HostCalls.start();
        JSONObject attempt = new JSONObject(calls.call("lite.launchAttempt", "{\"gameId\":\"g1\"}", 1));
        String attemptId = attempt.getString("launchAttemptId");
        String play = calls.call("lite.play", "{\"gameId\":\"g1\",\"request\":\"r1\",\"generation\":1,"
                + "\"entryPoint\":\"home\",\"launchAttemptId\":\"" + attemptId + "\"}", 2);
        // The attempt exists but privacy was never accepted, so play is refused with some message
        // after "null ".
        assertTrue(play, play.startsWith("null "));
        // This call carries no launchAttemptId, request or generation and gets the invalid-request
        // message instead.
        assertEquals("null 请求无效", calls.call("lite.play", "{\"gameId\":\"g1\",\"id\":\"g1\"}", 3));
    }

    @Test
    public void storageReportsAndScansTheGameCache() throws Exception {
        HostCalls calls = HostCalls.start();
        JSONObject status = new JSONObject(calls.call("lite.storage", "{\"action\":\"status\"}", 1));
        assertFalse(status.getBoolean("gamesBusy"));
        JSONObject scan = new JSONObject(calls.call("lite.storage", "{\"action\":\"scan\"}", 2));
        assertEquals(0, scan.getJSONArray("games").length());
        // "wipe" is not a storage action the host takes, so it is refused.
        assertEquals("null 存储操作无效", calls.call("lite.storage", "{\"action\":\"wipe\"}", 3));
    }

    @Test
    public void analyticsWaitsForConsentAndTheDeviceIdAnswers() throws Exception {
        HostCalls calls = HostCalls.start();
        JSONObject gid = new JSONObject(calls.call("lite.gid", "{}", 1));
        assertTrue(gid.has("gid") && gid.has("source"));
        assertTrue(new JSONObject(calls.call("lite.analytics", "{\"op\":\"policyScope\"}", 2)).has("scope"));
        // Events wait for the page's analytics consent: no context opens before it.
        String context = calls.call("lite.analytics", "{\"op\":\"context\",\"contextKey\":\"home\"}", 3);
        // lite.privacy was never called in this test, so opening a context is refused with
        // CONSENT_REQUIRED.
        assertEquals("null CONSENT_REQUIRED", context);
        assertEquals("null UNSUPPORTED", calls.call("lite.analytics", "{\"op\":\"append\",\"contextKey\":\"home\","
                + "\"event\":{\"action\":\"made_up\"}}", 5));
    }

    @Test
    public void anAnalyticsEventReachesTheTelemetryServer() throws Exception {
        TelemetryServer server = telemetry();
        HostCalls calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);
        calls.call("lite.preferences", "{}", 2);
        String context = calls.call("lite.analytics", "{\"op\":\"context\",\"contextKey\":\"home\"}", 3);
        // The key the host returns is used for append and snapshot, not the "home" key that was
        // asked for.
        String key = new JSONObject(context).getString("contextKey");
        String append = calls.call("lite.analytics", "{\"op\":\"append\",\"contextKey\":\"" + key + "\","
                + "\"event\":{\"action\":\"page_view\",\"extra\":{}}}", 4);
        assertFalse(append, append.startsWith("null"));
        String sent = calls.call("lite.analytics", "{\"op\":\"snapshot\",\"contextKey\":\"" + key + "\"}", 5);
        // The snapshot's answer is the assertion message, and the one appended page_view must
        // already be on the server when the call returns.
        assertEquals(sent, 1, server.events().size());
    }

    @Test
    public void theAppsStateChangesReachTheTelemetryServer() throws Exception {
        TelemetryServer server = telemetry();
        HostCalls calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);
        String key = new JSONObject(calls.call("lite.analytics", "{\"op\":\"context\",\"contextKey\":\"home\"}", 2))
                .getString("contextKey");
        // The user leaves the app and comes back.
        calls.controller.pause().stop();
        // Pausing and stopping, then restarting and resuming, takes the app to the background and
        // back, which should yield app_background and app_start_from_background.
        calls.controller.restart().resume();
        // The changes reach analytics on the app-state thread; the page's snapshots send them.
        String sent = "";
        // At most 37 snapshots (ids 3 to 39), 100 ms apart; the loop stops as soon as the
        // return-from-background event has arrived.
        for (int id = 3; id < 40 && !sent.contains("app_start_from_background"); id++, Thread.sleep(100)) {
            calls.call("lite.analytics", "{\"op\":\"snapshot\",\"contextKey\":\"" + key + "\"}", id);
            sent = server.events().toString();
        }
        assertTrue(sent, sent.contains("\"action\":\"app_background\"")
                && sent.contains("\"action\":\"app_start_from_background\""));
    }

    @Test
    public void theLastRunsAbnormalExitReachesTheTelemetryServer() throws Exception {
        TelemetryServer server = telemetry();
        // The first two starts run as process 101; the first accepts privacy, and the second
        // starts again under the same pid.
        ShadowProcess.setPid(101);
        HostCalls.start().call("lite.privacy", "{\"accepted\":true}", 1);
        HostCalls.start();
        // Blocks until this empty task has run on the collector's executor, before the pid
        // changes.
        AbnormalExitCollector.EXECUTOR.submit(() -> { }).get();
        // Process 101 died in the foreground; the next start finds its ledger.
        ShadowProcess.setPid(102);
        HostCalls calls = HostCalls.start();
        // After the ready call, the test polls for up to 20 s for app_exit_abnormal, then checks
        // that the reported reason is foreground_unexplained_kill.
        calls.call("lite.ready", "{\"firstScreenRevealed\":true}", 2);
        String actions = "";
        for (long end = System.currentTimeMillis() + 20000; !actions.contains("app_exit_abnormal")
                && System.currentTimeMillis() < end; Thread.sleep(200)) {
            actions = server.events().toString();
        }
        assertTrue(actions, actions.contains("foreground_unexplained_kill"));
    }

    @Test
    public void aPageCrashFlowIsJournaledAndReachesTheTelemetryServer() throws Exception {
        TelemetryServer server = telemetry();
        HostCalls calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);
        String key = new JSONObject(calls.call("lite.analytics", "{\"op\":\"context\",\"contextKey\":\"home\"}", 2))
                .getString("contextKey");
        assertEquals("{\"accepted\":true}", calls.call("lite.crash", "{\"message\":\"boom\"}", 3));
        // The crash directory is searched at any depth for records.jsonl; if no such file is
        // found, the journal reads as "" and the assertion fails with an empty message.
        File root = new File(calls.activity.getNoBackupFilesDir(), "crash");
        try (Stream<Path> files = Files.walk(root.toPath())) {
            String journal = files.filter(p -> p.getFileName().toString().equals("records.jsonl")).findFirst()
                    .map(p -> new String(readAll(p), StandardCharsets.UTF_8)).orElse("");
            assertTrue(journal, journal.contains("\"page_message\":\"boom\""));
        }
        // The page's snapshot sends what the outbox holds.
        calls.call("lite.analytics", "{\"op\":\"snapshot\",\"contextKey\":\"" + key + "\"}", 4);
        String sent = server.events().toString();
        assertTrue(sent, sent.contains("app_crash") && sent.contains("\"page_message\":\"boom\""));
    }

    @Test
    public void reportedPageCrashFlowsDoNotFillTheJournal() throws Exception {
        telemetry();
        HostCalls calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);
        String body = "{\"message\":\"" + "x".repeat(4000) + "\"}";
        // One hundred flows (ids 2 to 101), each with a 4000-character message; every one must
        // still be accepted, so reported flows do not fill the journal.
        for (int id = 2; id < 102; id++) {
            assertEquals("flow " + id, "{\"accepted\":true}", calls.call("lite.crash", body, id));
        }
    }

    @Test
    public void uiSoundTakesOnlyItsThreeEvents() throws Exception {
        HostCalls calls = HostCalls.start();
        String played = calls.call("lite.uiSound", "{\"event\":\"selection\"}", 1);
        // Either boolean passes: the test checks that "selection" is taken, not that a sound was
        // played.
        assertTrue(played, played.equals("true") || played.equals("false"));
        assertEquals("null 操作无效", calls.call("lite.uiSound", "{\"event\":\"boom\"}", 2));
    }

    @Test
    public void videoPreloadLimitsApply() throws Exception {
        HostCalls calls = HostCalls.start();
        String prefer = calls.call("lite.video", "{\"action\":\"canPreferHigh\"}", 1);
        assertTrue(prefer, prefer.equals("true") || prefer.equals("false"));
        // Any answer other than a refusal passes.
        String limits = calls.call("lite.video", "{\"scope\":\"feed\",\"next\":\"https://127.0.0.1/v.mp4\",\"active\":true}", 2);
        assertFalse(limits, limits.startsWith("null"));
    }

    /**
     * IOException is wrapped as an unchecked exception so that readAll can be used inside
     * Optional.map, whose lambda cannot throw checked exceptions.
     */
    private static byte[] readAll(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
