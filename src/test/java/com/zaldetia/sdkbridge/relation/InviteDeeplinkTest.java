/*
 * Checks InviteDeeplink.withAppId. It writes app_id as the first query parameter and drops an old
 * one matched regardless of case. A link with no scheme, or a blank id, is returned unchanged.
 */
package com.zaldetia.sdkbridge.relation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A team invite's deep link carries the game's app id first, whatever the link held before. */
@RunWith(RobolectricTestRunner.class)
public class InviteDeeplinkTest {
    private final InviteDeeplink links = InviteDeeplink.INSTANCE;

    @Test
    public void appIdIsWrittenFirstAndAnOldOneDropped() {
        // From ?x=1&APP_ID=9&&y=2, APP_ID=9 and the empty pair are dropped, app_id=123 goes first,
        // and #frag stays last.
        assertEquals("taptap://team/join?app_id=123&x=1&y=2#frag",
                links.withAppId("taptap://team/join?x=1&APP_ID=9&&y=2#frag", "123"));
        assertEquals("game://t?app_id=123", links.withAppId("game://t", "123"));
    }

    @Test
    public void aLinkWithoutSchemeOrAnIdStaysAsItIs() {
        assertEquals("team-42", links.withAppId("team-42", "123"));
        assertEquals("game://t?x=1", links.withAppId("game://t?x=1", " "));
    }
}
