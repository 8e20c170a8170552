package com.taptap.lite.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A game's child process reaches the home app through the manifest's gamehost provider: "connect"
// hands over the host binder, other methods are the host's commands (privacy stays as stored).
@RunWith(RobolectricTestRunner.class)
public class LiteGameHostProviderTest {

    @Test
    public void aGameProcessConnectsAndAsksTheHost() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri host = Uri.parse("content://com.taptap.lite.gamehost");
        Bundle connected = resolver.call(host, "connect", null, null);
        assertNotNull(connected.getBinder("host"));
        assertFalse(resolver.call(host, "privacyAccepted", null, null).getBoolean("accepted"));
        assertNull(resolver.call(host, "noSuchCommand", null, null));
    }
}
