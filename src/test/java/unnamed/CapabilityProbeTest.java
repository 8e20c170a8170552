package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The H5 capability gate's probe as the gate posts it: the probe page's answer, which the WebView
 * hands back as a quoted JSON string, becomes the probe result, the waiting gate is let go and the
 * throwaway WebView is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityProbeTest {
    @Test
    public void theProbePagesAnswerIsReadAndItsWebViewDestroyed() {
        AtomicReference result = new AtomicReference(null);
        AtomicReference webViewRef = new AtomicReference(null);
        CountDownLatch latch = new CountDownLatch(1);
        new ProbeRunnable(new AtomicBoolean(false), RuntimeEnvironment.getApplication(), webViewRef,
                new AdDispatch(1, new AtomicBoolean(false), webViewRef), latch, result, 2).run();
        WebView webView = (WebView) webViewRef.get();
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageFinished(webView, "about:blank");
        page.getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"{\\\"wasm\\\":true,\\\"validate\\\":false,\\\"webgl\\\":true}\"");
        ProbeResult probe = (ProbeResult) result.get();
        assertEquals(0, latch.getCount());
        assertTrue(probe.wasm && !probe.wasmValidate && probe.webgl);
        assertTrue(page.wasDestroyCalled());
    }
}
