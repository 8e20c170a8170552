package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.taptap.lite.HostCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.InputStream;

/** The refresh sounds: once the page's first screen shows, both assets load and lite.uiSound plays them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiSoundTest.DecodingSoundPool.class)
public class UiSoundTest {

    /**
     * Robolectric's SoundPool decodes no file descriptor: here an asset loads when it is a RIFF/WAVE
     * file, and its load completes later on the main looper, as the platform's does.
     */
    @Implements(SoundPool.class)
    public static class DecodingSoundPool extends ShadowSoundPool {
        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) throws Exception {
            byte[] head = new byte[12];
            try (InputStream in = afd.createInputStream()) {
                in.read(head);
            }
            String text = new String(head, "ISO-8859-1");
            String path = "fd@" + afd.getStartOffset();
            int id = load(path, priority);
            boolean wave = text.startsWith("RIFF") && text.endsWith("WAVE");
            new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, wave));
            return id;
        }
    }

    @Test
    public void refreshSoundsPlayOnceTheFirstScreenShows() throws Exception {
        HostCalls calls = HostCalls.start();
        // The sounds play for the page in front only.
        calls.controller.windowFocusChanged(true);
        calls.call("lite.ready", "{\"firstScreenRevealed\":true}", 1);
        assertEquals("true", calls.call("lite.uiSound", "{\"event\":\"refresh.start\"}", 2));
        assertEquals("true", calls.call("lite.uiSound", "{\"event\":\"refresh.end\"}", 3));
    }
}
