package com.tapsdk.tapad.internal.runtime;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A probed web page's client: a finished page without a main-frame error counts as success, an
 * error releases the waiting worker at once as a failure.
 */
public final class FailureDelivery extends WebViewClient {
    public final CountDownLatch latch;
    public final AtomicBoolean success;
    public final WebView[] webViewRef;
    public boolean failed;

    public FailureDelivery(CountDownLatch latch, AtomicBoolean success, WebView[] webViewRef) {
        this.latch = latch;
        this.success = success;
        this.webViewRef = webViewRef;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!failed) {
            success.set(true);
        }
        latch.countDown();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request == null || request.isForMainFrame()) {
            failed = true;
            success.set(false);
            latch.countDown();
        }
    }
}
