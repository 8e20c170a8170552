/*
 * Handles the modal's positive button like the cancel listener, but with task index 1, so native
 * gets confirm true and cancel false, then completion. The EditText's text is sent only when the
 * confirm field, which holds the dialog's editable flag, is true; otherwise an empty string is
 * sent.
 */
package com.u3d.webglhost.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.u3d.webglhost.Host;

class ModalConfirmListener implements DialogInterface.OnClickListener {
    public ModalConfirmListener(boolean confirm, EditText editText) {
        this.confirm = confirm;
        this.editText = editText;
    }

    private static void reportModalResult(boolean confirm, EditText editText) {
        long hostPtr = Host.getCurrentHost().getHostPtr();
        Interaction.invokeOnModalSuccess(confirm ? editText.getText().toString() : "", true, false, hostPtr);
        Interaction.invokeOnModalComplete(hostPtr);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean confirm = this.confirm;
        EditText editText = this.editText;
        Host.RunOnGameThread(new ModalClickTask(confirm, editText, 1));
    }

    public static void onModalClick(boolean confirm, EditText editText) {
        reportModalResult(confirm, editText);
    }

    public final boolean confirm;
    public final EditText editText;
}
