package com.melritec.nsh;

import android.content.DialogInterface;

/**
 * Kind picks the positive, negative or neutral handler; any kind above 1 takes neutral.
 */
public final class SystemDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which call onClick() makes.
    public final int kind;
    public final boolean[] handled;
    public final Mounter mounter;
    public final int code;
    public final int value;

    /**
     * handled is shared by reference, so a flag written through one listener is seen by any other
     * built with the same array. kind is the last parameter.
     */
    public SystemDialogClickListener(boolean[] zArr, Mounter mounter, int i, int i2, int i3) {
        this.kind = i3;
        this.handled = zArr;
        this.mounter = mounter;
        this.code = i;
        this.value = i2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                SystemUi.onPositiveClick(this.handled, this.mounter, this.code, this.value, dialogInterface, i);
                return;
            case 1:
                SystemUi.onNegativeClick(this.handled, this.mounter, this.code, this.value, dialogInterface, i);
                return;
            default:
                SystemUi.onNeutralClick(this.handled, this.mounter, this.code, this.value, dialogInterface, i);
                return;
        }
    }
}
