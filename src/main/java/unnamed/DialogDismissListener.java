/*
 * Forwards each dialog dismissal to Interaction.runPostDialogDismiss, passing the dismissed dialog
 * as it was received.
 */
package unnamed;

import android.content.DialogInterface;

import com.u3d.webglhost.ui.Interaction;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Interaction.runPostDialogDismiss(dialogInterface);
    }
}
