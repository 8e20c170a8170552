/*
 * Checks the game-facing dialogs on a Host view that is never started: toast, loading overlay,
 * modal and action sheet. setUp puts the Host into its activity so its views can be found, and
 * each show call posts UI work, so the main looper is idled before each check. The modal and
 * action sheet clicks are expected to send two lines to the game each: the choice and then a
 * completion line.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.ui.Interaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Made fresh in setUp for each test; used to look up the loading views through its activity.
     */
    private Host host;

    @Before
    public void setUp() {
        GameEngineStandIn.clear();
        TJGameHandle handle = WebGlTestSupport.createHandle();
        // The handle is created but not started; the dialogs only need the Host and its activity.
        host = (Host) handle.getGameView();
        ((Activity) host.getContext()).setContentView(host);
    }

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastAndLoadingShowAndHide() {
        Interaction.showToast("saved", Toast.LENGTH_SHORT);
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // hideToast returns true while a toast is showing and false once none is left.
        assertTrue(Interaction.hideToast());
        idle();
        assertFalse(Interaction.hideToast());

        Interaction.showLoading("loading 1");
        idle();
        // A second showLoading reuses the one frame and replaces its text, so the text checked
        // below is "loading 2".
        Interaction.showLoading("loading 2");
        idle();
        View loading = host.getCurrentActivity().findViewById(R.id.loading_frame_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("loading 2", ((TextView) loading.findViewById(R.id.loading_text_view)).getText().toString());
        Interaction.hideLoading();
        idle();
        // hideLoading sets the frame to GONE rather than removing it.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void modalAndActionSheetAnswerTheGame() throws Exception {
        // The arguments are title, content, a flag, cancel text and color, confirm text and color,
        // another flag, and "typed"; the reply checked below has an empty content.
        Interaction.showModal("Title", "Content", true, "No", "#000000", "Yes", "#000000", true, "typed");
        idle();
        AlertDialog modal = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        modal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("modal confirm=1 cancel=0 content=", WebGlTestSupport.awaitReceived("modal "));
        WebGlTestSupport.awaitReceived("modalComplete");

        Interaction.showActionSheet("Pick", new ArrayList<>(Arrays.asList("first", "second")), "#333333");
        idle();
        AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) shadowOf(sheet).getView();
        // Title, the two items, then the cancel row.
        assertEquals(4, items.getChildCount());
        // Child 2 is the second item, because the title sits at 0, so the game gets index=1.
        items.getChildAt(2).performClick();
        assertEquals("actionSheet index=1", WebGlTestSupport.awaitReceived("actionSheet "));
        WebGlTestSupport.awaitReceived("actionSheetComplete");
    }
}
