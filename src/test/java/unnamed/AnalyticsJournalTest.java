/*
 * Checks the analytics store's on-disk journal and its payload sanitizer. Events appended by one
 * AnalyticsStore are read back by a second store over the same directory, so each check goes
 * through a reload from disk. Lines written straight into events.log show which journal lines a
 * load leaves out. A revoked marker written before the reload empties the load and removes both
 * files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The analytics outbox's journal and payload rules: what survives a restart, what is refused. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJournalTest {
    /**
     * Each test gets a fresh root, so the analytics directory starts empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void queuedEventsSurviveARestartAndBrokenLinesAreDropped() throws Exception {
        File dir = new File(folder.getRoot(), "analytics");
        AnalyticsStore store = new AnalyticsStore(dir);
        // The arguments line up with the fields checked below: urgent, id, attempts, nextSeq and
        // pendingParent.
        store.appendEvent(new FrozenEvent(true, 1000L, "e1", "{\"action\":\"page_view_v2\"}", 0, 0L, null));
        store.appendEvent(new FrozenEvent(false, 2000L, "e2", "{\"action\":\"click_v2\"}", 2, 5000L, "e1"));
        // Append mode keeps the two journaled events and adds the hand-written lines after them.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "events.log"), true)) {
            out.write(("{\"v\":2,\"id\":\"e3\",\"at\":1,\"ev\":{}}\n"
                    + "{\"v\":1,\"id\":\"e4\",\"at\":1,\"ev\":{},\"urgent\":\"true\"}\n"
                    + "not json\n").getBytes(StandardCharsets.UTF_8));
        }

        // A second store over the same directory can only know what the first one wrote to disk.
        List<?> events = (List<?>) new AnalyticsStore(dir).load().payload;

        // Only e1 and e2 load: the "v":2 line, the "v":1 line whose urgent is a JSON string rather
        // than a boolean, and the non-JSON line are all dropped, and the rest keep append order.
        assertEquals(2, events.size());
        FrozenEvent first = (FrozenEvent) events.get(0);
        FrozenEvent second = (FrozenEvent) events.get(1);
        assertEquals("e1", first.id);
        assertTrue(first.urgent);
        assertEquals("e2", second.id);
        assertEquals(2, second.attempts);
        assertEquals(5000L, second.nextSeq);
        assertEquals("e1", second.pendingParent);
    }

    @Test
    public void withdrawnConsentWipesTheJournalOnTheNextLoad() throws Exception {
        File dir = new File(folder.getRoot(), "analytics");
        AnalyticsStore store = new AnalyticsStore(dir);
        store.appendEvent(new FrozenEvent(false, 1000L, "e1", "{\"action\":\"page_view_v2\"}", 0, 0L, null));
        store.writeRevokedMarker();

        // The marker was written after the event, yet the load still returns nothing.
        List<?> events = (List<?>) new AnalyticsStore(dir).load().payload;

        assertTrue(events.isEmpty());
        // Both the journal and the marker are deleted, so the withdrawal is acted on once.
        assertFalse(new File(dir, "events.log").exists());
        assertFalse(new File(dir, "revoked").exists());
    }

    @Test
    public void aPayloadWithAnUnknownTopLevelKeyIsRefused() throws Exception {
        JSONObject payload = new JSONObject().put("action", "page_view_v2").put("extra", new JSONObject())
                .put("args", new JSONObject());
        // "extra" and "args" are accepted beside "action", and the sanitized result still carries
        // the action.
        assertEquals("page_view_v2", EventPayloadSanitizer.sanitizeEventPayload(payload).getString("action"));

        // One key outside that set refuses the whole payload rather than stripping the key.
        payload.put("password", "x");
        try {
            EventPayloadSanitizer.sanitizeEventPayload(payload);
            fail("accepted an unknown key");
        } catch (AnalyticsException refused) {
            assertEquals("INVALID_PAYLOAD", refused.code);
        }
    }
}
