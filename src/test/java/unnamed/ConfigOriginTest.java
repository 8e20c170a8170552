/*
 * Checks HttpMessage.parse: it trims the input, lowercases the host and drops a trailing slash,
 * and it returns null for http, user info, a path, a query, port 0 or blank input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The origins the configuration accepts for the API and analytics: https, a bare host, a port. */
@RunWith(RobolectricTestRunner.class)
public class ConfigOriginTest {
    @Test
    public void onlyABareHttpsOriginIsAccepted() {
        HttpMessage origin = HttpMessage.parse(" https://LocalHost:8443/ ");
        assertEquals("https://localhost:8443", origin.data);
        assertEquals("localhost", origin.extra);
        assertEquals(8443, origin.count);
        // With no port given, count falls back to 443.
        assertEquals(443, HttpMessage.parse("https://127.0.0.1").count);

        assertNull(HttpMessage.parse("http://127.0.0.1:8443"));
        assertNull(HttpMessage.parse("https://user@127.0.0.1"));
        assertNull(HttpMessage.parse("https://127.0.0.1/v1"));
        assertNull(HttpMessage.parse("https://127.0.0.1?a=1"));
        assertNull(HttpMessage.parse("https://127.0.0.1:0"));
        assertNull(HttpMessage.parse("  "));
    }
}
