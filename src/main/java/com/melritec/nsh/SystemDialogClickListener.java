/*
 * Turns a system dialog button click into a SystemUi callback, passing the handled array, mounter,
 * code and value captured at creation plus the dialog and button. Kind 0 goes to the positive
 * handler, kind 1 to the negative one, and any other kind to the neutral one.
 */
package com.melritec.nsh;

import android.content.DialogInterface;

public final class SystemDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which call onClick() makes.
    public final int kind;
    /**
     * Held as an array, so a write made through it is seen by every holder of the same array.
     */
    public final boolean[] handled;
    public final Mounter mounter;
    public final int code;
    public final int value;

    public SystemDialogClickListener(boolean[] handled, Mounter mounter, int code, int value, int kind) {
        this.kind = kind;
        this.handled = handled;
        this.mounter = mounter;
        this.code = code;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                SystemUi.onPositiveClick(this.handled, this.mounter, this.code, this.value, dialogInterface, which);
                return;
            case 1:
                SystemUi.onNegativeClick(this.handled, this.mounter, this.code, this.value, dialogInterface, which);
                return;
            default:
                SystemUi.onNeutralClick(this.handled, this.mounter, this.code, this.value, dialogInterface, which);
                return;
        }
    }
}
