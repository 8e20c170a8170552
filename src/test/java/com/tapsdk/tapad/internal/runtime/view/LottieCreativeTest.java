package com.tapsdk.tapad.internal.runtime.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A Lottie creative: the animation JSON fetched for the view's current URL becomes its composition;
 * a result for a URL the view has since moved on from is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class LottieCreativeTest {

    private static final String JSON = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":10,\"h\":10,\"layers\":[]}";

    @Test
    public void currentJsonBecomesTheCompositionAndStaleOnesAreDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdLottieView view = new TapAdLottieView(activity);
        view.currentUrl = "https://ads.test/motion.json";
        view.loadGeneration = 3;

        view.onJsonReady(2, JSON, "https://ads.test/motion.json");
        view.onJsonReady(3, JSON, "https://ads.test/other.json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getComposition());

        // The current JSON is parsed at once; its composition is set by a task posted to the main thread.
        view.onJsonReady(3, JSON, "https://ads.test/motion.json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.getComposition());
    }
}
