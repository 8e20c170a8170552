/*
 * Dismiss listener that either forwards the dismiss to a DialogFragment or finishes an activity,
 * depending on kind. The target must match the kind, or the cast throws.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

public final class DismissListener3 implements DialogInterface.OnDismissListener {
  public final int kind;
  public final Object target;

  public DismissListener3(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    // Kind 0 forwards only while the fragment still holds a dialog, and it passes that dialog
    // rather than the argument.
    switch (this.kind) {
      case 0: {
        DialogFragment fragment = (DialogFragment) this.target;
        if (fragment.mDialog != null) {
          fragment.onDismiss(fragment.mDialog);
        }
        break;
      }
      default:
        ((TTDelegateActivity) this.target).finish();
    }
  }
}
