/*
 * Walks the settings handlers in one HostCalls session. It reads the app info and the default
 * unaccepted privacy state, records acceptance, and checks that acceptance also grants the ad
 * manager's consent. It then refuses a non-boolean value, turns personalisation off and reads the
 * preferences back to see both choices kept.
 */
package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;

import com.taptap.lite.HostCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NshAdsManager;

/**
 * The home page's settings calls (privacy consent, personalisation, teen mode, video on Wi-Fi,
 * app info), answered by the handlers MainActivity's bridge registers at start.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceCallsTest {

    @Test
    public void consentAndSettingsAreKeptAndReported() throws Exception {
        HostCalls calls = HostCalls.start();
        // The app info reply is compared as an exact JSON string, so the key order and both string
        // values must match.
        assertEquals("{\"version\":\"1.0.5\",\"build\":\"1000501\"}", calls.call("lite.appInfo", "null", 1));
        assertEquals(false, new JSONObject(calls.call("lite.preferences", "null", 2)).getBoolean("privacyAccepted"));

        JSONObject accepted = new JSONObject(calls.call("lite.privacy", "{\"accepted\":true}", 3));
        assertEquals(true, accepted.getBoolean("privacyAccepted"));
        assertEquals(true, accepted.getBoolean("privacyConsentCurrent"));
        // The acceptance is the home app's ad consent too.
        assertEquals(true, NshAdsManager.isConsentGranted());
        // A number given for accepted is refused with an error reply rather than being taken as
        // true.
        assertEquals("null \u64cd\u4f5c\u65e0\u6548", calls.call("lite.privacy", "{\"accepted\":1}", 4));

        assertEquals(false, new JSONObject(calls.call("lite.personalized", "{\"enabled\":false}", 5))
                .getBoolean("personalized"));
        // A fresh read shows that the earlier privacy acceptance survived the personalisation
        // change.
        JSONObject kept = new JSONObject(calls.call("lite.preferences", "null", 6));
        assertEquals(true, kept.getBoolean("privacyAccepted"));
        assertEquals(false, kept.getBoolean("personalized"));
        // Teen mode and video on Wi-Fi are only read here, and both report off.
        assertEquals("{\"enabled\":false}", calls.call("lite.teenMode", "null", 7));
        assertEquals("false", calls.call("lite.videoOnWiFi", "null", 8));
    }
}
