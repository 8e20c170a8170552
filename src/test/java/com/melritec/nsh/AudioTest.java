/*
 * Runs audio commands from a page script under Robolectric and checks the events written back.
 * Each test gives script lines to Pages.use, runs the page, reads the replies file and searches it
 * with contains, so other events may appear around the expected ones.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @After
    public void clearPage() {
        Pages.clear();
    }

    @Test
    public void streamsAPlayerAndReportsItsLoadAndPause() throws Exception {
        String song = "https://media.example.invalid/song.mp3";
        // The shadow player only knows sources registered here; this one gets a 180000 ms duration
        // and no preparation delay, which is where durationMs=180000.0 in the load event comes
        // from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song)),
                new ShadowMediaPlayer.MediaInfo(180_000, 0));
        File replies = Pages.use(
                "Audio.command 5 3 0 0.5 1.0 0 | " + song,
                "Audio.command 7 3",
                "Audio.command 8 3");
        Pages.run();
        // Advances the main looper 100 ms so player callbacks queued there run before the replies
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        String events = Pages.read(replies);
        assertTrue(events, events.contains("event 1 75 id=3.0 kind=load durationMs=180000.0"));
        assertTrue(events, events.contains("event 1 75 id=3.0 kind=paused"));
    }

    @Test
    public void aStreamThatCannotBeOpenedFailsAsANetworkError() throws Exception {
        // No media info is registered for this source, so the shadow player cannot open it; the
        // page must see that as a network error.
        File replies = Pages.use(
                "Audio.command 5 4 0 1.0 1.0 0 | https://media.example.invalid/missing.mp3",
                "Audio.command 6 4");
        Pages.run();

        String events = Pages.read(replies);
        assertTrue(events, events.contains("event 1 75 id=4.0 kind=failed error=network"));
    }
}
