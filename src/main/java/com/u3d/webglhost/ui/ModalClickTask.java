/*
 * Carries a modal button click from the UI thread to the game thread: index 0 goes to
 * ModalCancelListener's handler and any other value to ModalConfirmListener's, passing the stored
 * flag and EditText on unchanged.
 */
package com.u3d.webglhost.ui;

import android.widget.EditText;

public final class ModalClickTask implements Runnable {
    public ModalClickTask(boolean confirm, EditText editText, int i) {
        this.index = i;
		this.confirm = confirm;
		this.editText = editText;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
            ModalCancelListener.onModalClick(confirm, editText);
            break;
            default:
            ModalConfirmListener.onModalClick(confirm, editText);
            break;
        }
    }

    public final int index;
	public final boolean confirm;
	public final EditText editText;
}
