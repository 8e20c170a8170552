package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.taptap.lite.HostCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Deep links as MainActivity offers them: validation, keys of rejected links, delivery to the page once. */
@RunWith(RobolectricTestRunner.class)
public class LinkValidatorTest {

    @Test
    public void acceptsOnlyTheAppsLinksAndKeysRejectedOnesByLengthAndHash() {
        assertEquals("exampleapp://home/game?id=1", LinkValidator.sanitizeLiteLink("exampleapp://home/game?id=1"));
        // It shares the prefix, but "homeland" is a different host, so it is refused.
        assertNull(LinkValidator.sanitizeLiteLink("exampleapp://homeland"));
        assertNull(LinkValidator.sanitizeLiteLink("https://elsewhere.example/"));
        assertNull(LinkValidator.sanitizeLiteLink(" exampleapp://home"));
        StringBuilder huge = new StringBuilder("https://golink.example/");
        while (huge.length() <= 65536) huge.append('a');
        // The loop stops at the first length over 65536, giving 65537 characters.
        String tooLong = huge.toString();
        assertNull(LinkValidator.sanitizeLiteLink(tooLong));
        assertEquals("too_long", LinkValidator.validateLinkLength(tooLong));
        // A short link passes the length check, whatever its scheme.
        assertNull(LinkValidator.validateLinkLength("ftp://x"));
        // The launch key of a rejected link is the key MainActivity gives its rejected event.
        String cover = LinkValidator.hashWithSeparator("rejected:too_long:" + LinkValidator.utf8Length(tooLong) + ":"
                + LinkValidator.sha256Hex(tooLong), null);
        // The key depends only on the too_long reason, the UTF-8 byte length and the SHA-256 of
        // the link. The second argument does not change it.
        assertEquals(cover, LinkValidator.buildDedupKey(tooLong, "not a url"));
    }

    @Test
    public void theLaunchLinkReachesThePageOnce() throws Exception {
        HostCalls calls = HostCalls.start(new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://home/a")));
        JSONObject link = new JSONObject(calls.call("lite.deeplink.take", "null", 1)).getJSONObject("link");
        assertEquals("exampleapp://home/a", link.getString("url"));
        // A second take gets a null link, so the launch link is handed over once.
        assertTrue(new JSONObject(calls.call("lite.deeplink.take", "null", 2)).isNull("link"));
    }
}
