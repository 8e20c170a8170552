package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;

/** The anti-addiction exit dialog the host's power action shows in the container running the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void shownOnlyInThatGamesContainerAndOnlyConfirmEndsTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("appId", "g1")).setup().get();
        // What ContainerLifecycleCallbacks keeps when a container activity is created.
        InstantGameContainer.hostBridge = new ControllerAdapter(new WeakReference(activity));

        new NshActionRunner("g2", 3).invoke();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        new NshActionRunner("g1", 3).invoke();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Back does not dismiss it: the play time is over either way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Confirm ends the game: the container activity finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
