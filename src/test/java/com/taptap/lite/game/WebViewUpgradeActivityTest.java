/*
 * Opens WebViewUpgradeActivity with a "detail" extra of the form
 * webview=package@version,wasm=flag. It reads its views by child index: child 1 is the body text,
 * child 2 the update button, child 3 the back button.
 */
package com.taptap.lite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The page a game process shows when the system WebView is too old to run it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewUpgradeActivityTest {

    @Test
    public void namesTheWebViewAndTheMissingFeatureAndGoesBack() {
        // With wasm=false, the body ends with the package and version split at "@", followed by a
        // note that WebAssembly is missing.
        Intent intent = new Intent().putExtra("detail", "webview=com.example.webview@90.0.1,wasm=false");
        ActivityController<WebViewUpgradeActivity> controller =
                Robolectric.buildActivity(WebViewUpgradeActivity.class, intent).setup();
        WebViewUpgradeActivity activity = controller.get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String body = ((TextView) root.getChildAt(1)).getText().toString();
        assertTrue(body, body.endsWith("当前：com.example.webview 90.0.1（不支持 WebAssembly）"));
        ((Button) root.getChildAt(3)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUpdateButtonOpensTheStorePageOfTheWebView() {
        // wasm=true; only the package part of the detail is checked, through the store link.
        Intent intent = new Intent().putExtra("detail", "webview=com.example.webview@90.0.1,wasm=true");
        WebViewUpgradeActivity activity = Robolectric.buildActivity(WebViewUpgradeActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(2)).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button starts an ACTION_VIEW intent for a market details URI carrying the
        // package named before "@".
        assertEquals("market://details?id=com.example.webview", store.getDataString());
    }
}
