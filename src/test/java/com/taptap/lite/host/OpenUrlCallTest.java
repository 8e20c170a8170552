/*
 * Drives lite.openURL through HostCalls and checks each outcome on the activity's shadow. A
 * home-host link starts a browser VIEW intent and is answered at once. An unlisted host gets an
 * error reply and starts nothing. An in-app link opens a dialog, and its reply comes only after
 * that dialog is cancelled.
 */
package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taptap.lite.HostCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * lite.openURL: the home hosts open in a browser, a first-party page in the in-app web page
 * (its reply waits until the page closes), and any other host is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenUrlCallTest {

    @Test
    public void opensAllowedHostsAndRefusesOthers() throws Exception {
        HostCalls calls = HostCalls.start();
        assertEquals("null", calls.call("lite.openURL", "{\"url\":\"https://www.taptap.cn/app/1\"}", 1));
        Intent browser = shadowOf(calls.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.taptap.cn/app/1", browser.getDataString());

        // An unlisted host is answered with "null" followed by the refusal text, the same shape
        // the other tests use for errors.
        assertEquals("null \u94fe\u63a5\u6682\u4e0d\u53ef\u7528",
                calls.call("lite.openURL", "{\"url\":\"https://elsewhere.example/x\"}", 2));
        assertNull(shadowOf(calls.activity).getNextStartedActivity());

        // hostMessage sends without waiting, unlike call, so the reply can still be seen as
        // pending.
        calls.view.hostMessage("lite.openURL", "{\"url\":\"https://accounts.appstore-cn.example/privacy\",\"inApp\":true}", 3);
        assertNull(calls.reply(3));
        assertNotNull(ShadowDialog.getLatestDialog());
        // Cancelling the dialog closes the in-app page, which releases the reply held for this
        // message.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("null", calls.reply(3));
    }
}
