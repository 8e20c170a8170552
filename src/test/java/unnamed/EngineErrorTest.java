package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the home page's engine errors are read: a rejection is only logged, a named error with its stack is reported. */
@RunWith(RobolectricTestRunner.class)
public class EngineErrorTest {

    @Test
    public void aRejectionIsToldApartAndReportedWithItsSource() {
        assertTrue(BridgeUtils.isUnhandledRejection("  unhandled rejection: TypeError: x is undefined"));
        assertFalse(BridgeUtils.isUnhandledRejection("TypeError: x is undefined"));

        Map<String, Object> event = event(BridgeUtils.buildUnhandledRejectionEvent(
                "\nunhandled rejection: TypeError: x is undefined\n  at load (page.js:3)\nnoise\n  at run (page.js:9)"));
        assertEquals("unhandled_rejection", event.get("source"));
        assertEquals("TypeError", event.get("name"));
        assertEquals("TypeError: x is undefined", event.get("message"));
        assertEquals("at load (page.js:3)\nat run (page.js:9)", event.get("stack"));
        // A text that is not a rejection and names no error is not reported.
        assertNull(BridgeUtils.buildUnhandledRejectionEvent("something went wrong"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> event(Map<String, Object> capture) {
        assertEquals("capture", capture.get("action"));
        return (Map<String, Object>) capture.get("event");
    }
}
