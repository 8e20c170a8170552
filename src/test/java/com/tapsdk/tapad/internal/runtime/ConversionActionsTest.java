/*
 * Drives HostAPIImpl.navigate and reads each intent it starts from Robolectric's application
 * shadow. The first argument picks the action kind: 0 opens a URL, 1 a store page for a package, 2
 * a deep link, and 10 pins a shortcut described by a JSON record. A return of 1 means the action
 * went through. Each test builds its own host over a new SurfaceRegistry. Started activities are
 * taken from the shadow in launch order, so each getNextStartedActivity pairs with one navigate
 * call.
 */
package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An ad's conversion actions as the core asks the host for them: a landing URL, the store page of
 * the app, a deep link (an intent: URI is held to browsable targets with no URI grants), a pinned
 * shortcut to a target the device can open.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionActionsTest {

    @Test
    public void urlStoreAndDeepLinkOpenTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        HostAPIImpl host = new HostAPIImpl(app, new SurfaceRegistry());

        assertEquals(1, host.navigate(0, "https://ads.test/landing", "{}"));
        Intent url = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://ads.test/landing", url.getDataString());

        assertEquals(1, host.navigate(1, "com.example.game", "{}"));
        assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());

        // The URI names an explicit component and sets a launch flag, yet the checks below find
        // the component removed, the browsable category added and no read-URI grant bit, while the
        // call still returns 1.
        assertEquals(1, host.navigate(2,
                "intent://open#Intent;scheme=gameapp;component=com.other/.Secret;launchFlags=0x1;end", "{}"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(link.getComponent());
        assertEquals(0, link.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // An empty URL starts nothing and yields 0.
        assertEquals(0, host.navigate(0, "", "{}"));
        // Kind 5 is only required not to report success; its exact return code is left open.
        assertFalse(host.navigate(5, "com.absent.app", "{}") == 1);
    }

    @Test
    public void shortcutIsPinnedOnlyForATargetThatOpens() {
        Application app = RuntimeEnvironment.getApplication();
        HostAPIImpl host = new HostAPIImpl(app, new SurfaceRegistry());
        // The same record is sent twice: once before the target can be resolved and once after.
        String record = "{\"id\":\"s1\",\"shortLabel\":\"Game\",\"targetUrl\":\"gameapp://open\"}";
        assertEquals(1, host.navigate(10, record, "{}"));
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());

        // Registering a ResolveInfo for the same VIEW intent makes the target resolvable on the
        // shadow package manager.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "com.example.game";
        target.activityInfo.name = "com.example.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("gameapp://open")), target);
        assertEquals(1, host.navigate(10, record, "{}"));
        // The pin appears only after the main looper runs its queued work, so the looper is idled
        // before the pinned shortcuts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s1", shortcuts.getPinnedShortcuts().get(0).getId());
    }
}
