/*
 * Checks the document picker a page opens with a Picker.show line. The test catches the
 * ACTION_OPEN_DOCUMENT intent that Robolectric recorded, feeds back a result with receiveResult,
 * and then polls the replies file. The number after Picker.show returns as the first field of the
 * "picked" line, so each test can find its own answer.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @After
    public void clearPage() {
        Pages.clear();
    }

    /**
     * Polls up to 200 times, running posted main-looper work and then sleeping 25 ms, which is
     * about five seconds in all. It returns the first line that starts with start. If no such line
     * appears, it returns the whole file so that the failing assertEquals shows everything
     * written.
     */
    private static String awaitLine(File replies, String start) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : Pages.read(replies).split("\n")) {
                if (line.startsWith(start)) return line;
            }
            Thread.sleep(25);
        }
        return Pages.read(replies);
    }

    @Test
    public void picksDocumentsOfTheRequestedTypesAndHandsTheirBytesToThePage() throws Exception {
        // The assertions below show that pdf and txt become application/pdf and text/plain, and
        // that the intent allows several documents.
        File replies = Pages.use("Picker.show 4 2 1 pdf txt");
        NshView view = Pages.run();
        Activity activity = (Activity) view.getContext();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        assertTrue(asked.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new String[] {"application/pdf", "text/plain"},
                asked.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        File notes = new File(activity.getCacheDir(), "notes.txt");
        // "seven b" is 7 UTF-8 bytes, so the reply reads one file, notes.txt, with size 7.
        Files.write(notes.toPath(), "seven b".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));

        assertEquals("picked 4 1 notes.txt:7", awaitLine(replies, "picked 4"));
    }

    @Test
    public void aCancelledPickStillAnswersWithNothing() throws Exception {
        File replies = Pages.use("Picker.show 5 1 1");
        NshView view = Pages.run();
        Activity activity = (Activity) view.getContext();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel carries no data intent, and the page still gets an answer, with a count of 0.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);

        assertEquals("picked 5 0", awaitLine(replies, "picked 5"));
    }
}
