/*
 * Checks that the router the host hands to the capability helpers starts MiniAppWebActivity for a
 * URL, and that the page loads that URL with JavaScript enabled. It also checks that the page
 * finishes itself when its intent carries no URL. The startup steps run in this order before the
 * router is asked for.
 */
package com.taptap.instantgame.sdk.runtime.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LazyValueFactory;
import unnamed.StartupTaskRunner2;

/** A game opens a link (the privacy contract): the host's router starts the web page activity. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppWebActivityTest {

    @Test
    public void routerOpensTheUrlAndAnEmptyUrlFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // The host ports step hands the capability helpers the host dependency, its router too.
        new StartupTaskRunner2(app, 3).invoke();
        new LazyValueFactory(10).invoke();
        new StartupTaskRunner2(app, 4).invoke();
        MiniAppRouter.INSTANCE.get().startWebActivity(app, "http://127.0.0.1/privacy.html");
        // Idling the main looper runs anything the router posted, so getNextStartedActivity sees
        // the intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniAppWebActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the router's own intent, so the URL it carried reaches the page.
        MiniAppWebActivity page = Robolectric.buildActivity(MiniAppWebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(page.binding.webView).getLastLoadedUrl());
        assertTrue(page.binding.webView.getSettings().getJavaScriptEnabled());

        // A bare intent with no URL; the page finishes during setup.
        MiniAppWebActivity empty = Robolectric.buildActivity(MiniAppWebActivity.class, new Intent(app, MiniAppWebActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
