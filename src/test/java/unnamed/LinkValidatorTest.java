package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Deep links as MainActivity offers them: validation, keys of rejected links, delivery once ready. */
@RunWith(RobolectricTestRunner.class)
public class LinkValidatorTest {

    @Test
    public void acceptsOnlyTheAppsLinksAndKeysRejectedOnesByLengthAndHash() {
        assertEquals("exampleapp://home/game?id=1", LinkValidator.sanitizeLiteLink("exampleapp://home/game?id=1"));
        assertNull(LinkValidator.sanitizeLiteLink("exampleapp://homeland"));
        assertNull(LinkValidator.sanitizeLiteLink("https://elsewhere.example/"));
        assertNull(LinkValidator.sanitizeLiteLink(" exampleapp://home"));
        StringBuilder huge = new StringBuilder("https://golink.example/");
        while (huge.length() <= 65536) huge.append('a');
        String tooLong = huge.toString();
        assertNull(LinkValidator.sanitizeLiteLink(tooLong));
        assertEquals("too_long", LinkValidator.validateLinkLength(tooLong));
        assertNull(LinkValidator.validateLinkLength("ftp://x"));
        // The launch key of a rejected link is the key MainActivity gives its rejected event.
        String cover = LinkValidator.hashWithSeparator("rejected:too_long:" + LinkValidator.utf8Length(tooLong) + ":"
                + LinkValidator.sha256Hex(tooLong), null);
        assertEquals(cover, LinkValidator.buildDedupKey(tooLong, "not a url"));
    }

    @Test
    public void deliversAPendingLinkOnce() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        LinkValidator links = new LinkValidator(sent::add);
        links.pendingLink = new DeeplinkEvent("android_intent-1", "exampleapp://home/a", null, "com.example.sender",
                "cold", 5L, 19, null, null, null, "k");
        links.initialized = true;
        links.notifyLinkChanged();
        links.notifyLinkChanged();
        assertEquals(1, sent.size());
        JSONObject link = sent.get(0).getJSONObject("link");
        assertEquals("exampleapp://home/a", link.getString("url"));
        assertEquals("com.example.sender", link.getString("sender"));
        assertTrue(LinkValidator.toLinkJson(null).isNull("link"));
    }
}
