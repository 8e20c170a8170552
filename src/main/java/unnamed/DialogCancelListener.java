package unnamed;

import android.content.DialogInterface;

import com.u3d.webglhost.ui.Interaction;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Holds no state; each cancel is handed on unchanged.
        Interaction.runPostDialogCancel(dialogInterface);
    }
}
