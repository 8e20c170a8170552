/*
 * Drives the SystemUi calls a page can make and checks their effects through Robolectric. It
 * covers clipboard text, status bar appearance, the activities started for a link and for a file,
 * and a dialog whose button press is written back as an event. Each test writes its page lines
 * with Pages.use and starts the app with Pages.run. It then reads the outcome from the activity,
 * the shadow's recorded intents or the replies file.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowInsetsController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemUiTest {

    @After
    public void clearPage() {
        Pages.clear();
    }

    @Test
    public void pageUsesClipboardStatusBarLinksAndFiles() throws Exception {
        // The file is written first so that openPath has a real file to share; the end of the test
        // shows that a directory path is refused.
        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        Files.write(shared.toPath(), new byte[] {1, 2, 3});
        Pages.use(
                "SystemUi.setClipboard copied words",
                "SystemUi.statusBar 2 0",
                "SystemUi.openUrl https://example.invalid/page",
                "SystemUi.openPath " + shared.getPath());
        NshView view = Pages.run();
        Activity activity = (Activity) view.getContext();

        assertEquals("copied words", SystemUi.readClipboard(activity, false));
        // With true, the same read returns an empty string instead of the copied text.
        assertEquals("", SystemUi.readClipboard(activity, true));
        int appearance = activity.getWindow().getInsetsController().getSystemBarsAppearance();
        assertTrue((appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0);

        // Started activities come back latest first.
        Intent file = shadowOf(activity).getNextStartedActivity();
        // The file goes out through a content URI that grants read permission, not as a file path.
        assertEquals("content", file.getData().getScheme());
        assertEquals("com.taptap.lite.files", file.getData().getAuthority());
        assertTrue(file.getDataString().endsWith("report.pdf"));
        assertEquals("application/pdf", file.getType());
        assertTrue((file.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.invalid/page", link.getDataString());
        // A path that is not a file is not offered to other apps.
        assertFalse(SystemUi.openPath(activity, activity.getFilesDir().getPath()));
    }

    @Test
    public void dialogAnswersWithTheButtonPressed() throws Exception {
        // Id 9 comes back as id=9.0 in the event. The parts between bars give the title, the
        // message checked below and two buttons, Cancel and Delete.
        File replies = Pages.use("SystemUi.dialog 9 1 0 | Delete? | It cannot be undone | Cancel:0 | Delete:2");
        Pages.run();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("It cannot be undone", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the replies file and the dialog state are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button shows the last label, Delete, and answers its index.
        assertTrue(Pages.read(replies), Pages.read(replies).contains("event 1 38 id=9.0 index=1.0"));
        assertFalse(dialog.isShowing());
    }
}
