package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/** The anti-addiction exit dialog: the game ends only once the player confirms. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void gameEndsOnConfirmAndNotBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger exits = new AtomicInteger();

        assertTrue(HostBridge.showExitDialog(activity, () -> {
            exits.incrementAndGet();
            return Unit.INSTANCE;
        }));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Back does not dismiss it: the play time is over either way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(0, exits.get());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, exits.get());
    }

    @Test
    public void finishingActivityHasNoWindowForIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        assertFalse(HostBridge.showExitDialog(activity, () -> Unit.INSTANCE));
    }
}
