/*
 * Exercises PlayableWebController directly: a test sets an MRAIDWebView into its webView field,
 * calls the controller, and reads the shadow WebView's last load or script. loadUrl hands a URL
 * straight to the view. loadHtml compares its URL with pendingUrl and loads the HTML only when
 * they match. Calling onReady and then finishing the page leads to a forceMuted(false) script
 * call.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A playable creative: its web view carries the MRAID bridge, a remote page loads as is, and page
 * HTML is put in only for the URL still awaited.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableCreativeTest {

    @Test
    public void remotePageLoadsAndOnlyTheAwaitedHtmlIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayableWebController controller = new PlayableWebController();
        controller.webView = new MRAIDWebView(activity);
        // The bridge is registered under the name Android as soon as the view is built, before any
        // controller call.
        assertNotNull(shadowOf(controller.webView).getJavascriptInterface("Android"));

        controller.loadUrl("https://ads.test/playable/index.html");
        assertEquals("https://ads.test/playable/index.html", shadowOf(controller.webView).getLastLoadedUrl());

        controller.pendingUrl = "https://ads.test/a.html";
        // b.html differs from the pending a.html, so nothing is loaded and the last
        // loadDataWithBaseURL stays null.
        controller.loadHtml("https://ads.test/b.html", "<p>b</p>");
        assertEquals(null, shadowOf(controller.webView).getLastLoadDataWithBaseURL());
        // Now the URL matches pendingUrl, so its HTML becomes the loaded data.
        controller.loadHtml("https://ads.test/a.html", "<p>a</p>");
        assertEquals("<p>a</p>", shadowOf(controller.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aVisiblePlayableIsUnmutedWhenItsPageFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayableWebController controller = new PlayableWebController();
        controller.webView = new MRAIDWebView(activity);
        // onReady runs before the page finishes; the finish callback is taken from the shadow's
        // WebViewClient and invoked by hand.
        controller.onReady();
        shadowOf(controller.webView).getWebViewClient().onPageFinished(controller.webView, "https://ads.test/a.html");
        assertEquals("window.forceMuted(false);", shadowOf(controller.webView).getLastEvaluatedJavascript());
    }
}
