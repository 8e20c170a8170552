/*
 * Handles the modal's negative button by posting a ModalClickTask with index 0 to the game thread.
 * There the result goes to native as a cancel (confirm false, cancel true), followed by a
 * completion callback. The confirm field carries the dialog's editable flag, and only when it is
 * true is the EditText's text sent; otherwise an empty string is sent.
 */
package com.u3d.webglhost.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.u3d.webglhost.Host;

class ModalCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean confirm = this.confirm;
        EditText editText = this.editText;
        Host.RunOnGameThread(new ModalClickTask(confirm, editText, 0));
    }

    public ModalCancelListener(boolean confirm, EditText editText) {
        this.confirm = confirm;
        this.editText = editText;
    }

    private static void reportModalResult(boolean confirm, EditText editText) {
        // Reading the host pointer once sends both callbacks to the same host, with success before
        // complete.
        long hostPtr = Host.getCurrentHost().getHostPtr();
        Interaction.invokeOnModalSuccess(confirm ? editText.getText().toString() : "", false, true, hostPtr);
        Interaction.invokeOnModalComplete(hostPtr);
    }

    public static void onModalClick(boolean confirm, EditText editText) {
        reportModalResult(confirm, editText);
    }

    /**
     * Set from the dialog's editable flag by showModalNow, not from which button was pressed.
     */
    public final boolean confirm;
    public final EditText editText;
}
