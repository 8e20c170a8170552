/*
 * Tests the permission round trip: a client's binder call goes through TapPermissionService to
 * PermissionAct, and the answer comes back to the client's callback. request() binds the service,
 * sends one transaction carrying the permission name and a callback binder, checks that the
 * service launched PermissionAct in a new task, and builds that activity. The grant test feeds a
 * granted result and expects exactly one true. The refusal test feeds a denial, expects the
 * settings dialog with the refusal text and no callback yet, then cancels and expects one false.
 */
package com.taptap.infra.widgets.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.taptap.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.IPermissionCallback;

@RunWith(RobolectricTestRunner.class)
public class PermissionActTest {

    /** A client's callback in this process, as the service's binder finds it. */
    static final class Recorder extends Binder implements IPermissionCallback {
        /**
         * The values onResult received, in order of arrival, so each test can check both the count
         * and the outcome.
         */
        final List<Boolean> results = new ArrayList<>();

        /**
         * Attaching itself under DESCRIPTOR makes queryLocalInterface return this object, so the
         * service's asInterface hands back the Recorder and onResult runs directly in this
         * process.
         */
        Recorder() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onResult(boolean granted) {
            results.add(granted);
        }
    }

    private static PermissionAct request(String permission, Recorder recorder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(TapPermissionService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The service's stub checks this token before it reads any argument. The writes that
        // follow must match its read order: the permission string first, then the callback binder.
        data.writeInterfaceToken("com.taptap.widgets.permission.IPermissionService");
        data.writeString(permission);
        data.writeStrongBinder(recorder);
        // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the interface's first method, and transact
        // returns false if the stub does not handle that code.
        assertTrue(binder.transact(1, data, reply, 0));
        // Rethrows any exception the service wrote into the reply, so a failure on the service
        // side fails the test here.
        reply.readException();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionAct.class.getName(), started.getComponent().getClassName());
        // Masking isolates the new-task bit, so other flags on the intent do not affect the
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(PermissionAct.class, started).setup().get();
    }

    @Test
    public void aClientAsksThroughTheServiceAndIsToldTheGrant() throws Exception {
        Recorder recorder = new Recorder();
        PermissionAct act = request("android.permission.CAMERA", recorder);
        // The activity requests exactly the permission the client asked for, as the first entry of
        // its request.
        assertEquals("android.permission.CAMERA", shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(act.getString(R.string.widget_request_camera_permission),
                ((TextView) act.findViewById(R.id.info)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // A result of 0 is PackageManager.PERMISSION_GRANTED. After it, the activity finishes and
        // reports true.
        act.onRequestPermissionsResult(1111, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertTrue(act.isFinishing());
        assertEquals(List.of(true), recorder.results);
    }

    @Test
    public void aRefusalShowsTheSettingsDialogAndCancellingReportsNoGrant() throws Exception {
        Recorder recorder = new Recorder();
        PermissionAct act = request("android.permission.READ_CONTACTS", recorder);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_CONTACTS");
        // A result of -1 is PERMISSION_DENIED, which leads to the settings dialog instead of an
        // immediate answer.
        act.onRequestPermissionsResult(1111, new String[]{"android.permission.READ_CONTACTS"}, new int[]{-1});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.widget_refused_read_contacts),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The client hears nothing while the dialog is open, and the answer comes only after the
        // user's choice.
        assertTrue(recorder.results.isEmpty());

        // The dialog hands its dismissal to the main looper.
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(List.of(false), recorder.results);
    }
}
