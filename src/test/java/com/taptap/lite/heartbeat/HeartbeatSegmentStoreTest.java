/*
 * Saves play-time segments into a folder, puts a temp file and an unreadable file beside them, and
 * reloads the folder with a fresh store and fresh metrics. Only the recent segment survives. The
 * old segment and the temp file are deleted, and the unreadable file is kept and counted. Removal
 * is then allowed only for the seq that was saved.
 */
package com.taptap.lite.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import unnamed.ElapsedRealtimeClock;
import unnamed.PlaybackSessionInfo;
import unnamed.HeartbeatMetrics;

/** Play-time segments as the heartbeat keeps them on disk: written, read back, expired, removed. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatSegmentStoreTest {
    /**
     * One day in milliseconds, used to date a segment four days back.
     */
    private static final long DAY = 86_400_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The native library is loaded once per class, before any store is built.
     */
    @BeforeClass
    public static void load() {
        // TelemetryNative.ensureLoaded's library, which the store's policy calls rely on.
        System.loadLibrary("lite_telemetry_jni");
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void segmentsSurviveAReloadAndStaleOnesGo() throws Exception {
        File dir = folder.newFolder("heartbeat");
        long now = System.currentTimeMillis();
        HeartbeatSegmentStore store = new HeartbeatSegmentStore(dir, new ElapsedRealtimeClock(), new HeartbeatMetrics());
        // The second and third arguments come back as createdAt and expiresAt, the last as source;
        // the uid inside the JSON becomes userId.
        assertTrue(store.save(new PlaybackSessionInfo("live", 3L, 60_000L, false, now, "{\"uid\":\"u1\"}", "acc-1")));
        // Its time is four days before now, past the three-day limit, so the reload deletes it.
        assertTrue(store.save(new PlaybackSessionInfo("old", 1L, 1_000L, true, now - 4 * DAY, "{}", null)));
        write(new File(dir, "seg-left.json.tmp"), "partial");
        write(new File(dir, "seg-broken.json"), "not a segment");

        HeartbeatMetrics metrics = new HeartbeatMetrics();
        // New metrics, so the counts below come from reload alone.
        HeartbeatSegmentStore reopened = new HeartbeatSegmentStore(dir, new ElapsedRealtimeClock(), metrics);
        reopened.reload();

        assertEquals(Collections.singleton("live"), reopened.entries.keySet());
        PlaybackSessionInfo live = reopened.entries.get("live");
        assertEquals(3L, live.createdAt);
        assertEquals(60_000L, live.expiresAt);
        assertEquals("acc-1", live.source);
        assertEquals("u1", live.userId);
        // The segment older than three days is deleted, the left-over temp file too; the
        // unreadable one stays and counts as orphan bytes.
        assertFalse(new File(dir, "seg-old.json").exists());
        assertFalse(new File(dir, "seg-left.json.tmp").exists());
        assertEquals(Long.valueOf(1L), metrics.counts.get("expired_segment"));
        assertEquals(Long.valueOf(1L), metrics.counts.get("store_unreadable"));
        // The kept unreadable file adds to orphanBytes and is listed as untracked.
        assertTrue(reopened.orphanBytes > 0);
        assertEquals(Collections.singletonList("seg-broken.json"), reopened.untrackedSegmentNames());

        // Only the seq last saved may remove a stream's segment.
        assertFalse(reopened.removeEntry(2L, "live"));
        assertTrue(reopened.removeEntry(3L, "live"));
        assertFalse(new File(dir, "seg-live.json").exists());
    }
}
