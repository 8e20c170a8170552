package com.tapsdk.tapad.internal.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// The pin-shortcut conversion action: the launcher's result broadcast reports the pin, a second
// request finds it pinned, and a launcher without pinning refuses.
@RunWith(RobolectricTestRunner.class)
public class ShortcutPinnerTest {

    @Test
    public void pinReportsOnceFromTheLauncherResult() {
        Application app = RuntimeEnvironment.getApplication();
        List<ShortcutResult> results = new ArrayList<>();

        ShortcutPinner.requestPin(app, data("game-1"), results::add, timeout(45_000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(ShortcutStatus.SUCCESS, results.get(0).status);
        assertEquals(PinSource.STANDARD_RESULT, results.get(0).source);
        assertEquals("game-1", results.get(0).shortcutId);
        assertTrue(ShortcutRegistry.requests.isEmpty());

        ShortcutPinner.requestPin(app, data("game-1"), results::add, timeout(45_000L));
        assertEquals(ShortcutStatus.ALREADY_PINNED, results.get(1).status);

        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        ShortcutPinner.requestPin(app, data("game-2"), results::add, timeout(45_000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertEquals(ShortcutStatus.UNSUPPORTED, results.get(2).status);
    }

    private static ShortcutData data(String id) {
        ShortcutSpec spec = new ShortcutSpec(id, "Game", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/game")),
                new ResourceIcon("", android.R.drawable.sym_def_app_icon));
        return new ShortcutData(spec);
    }

    private static ShortcutTimeout timeout(long ms) {
        ShortcutTimeoutBuilder builder = new ShortcutTimeoutBuilder();
        builder.timeoutMs = ms;
        return new ShortcutTimeout(builder);
    }
}
