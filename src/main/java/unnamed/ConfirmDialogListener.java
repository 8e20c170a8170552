/*
 * Dialog callback whose confirm asks the owner's relaunch handler, if one is set, to relaunch;
 * both confirm and cancel return false.
 */
package unnamed;

import kotlin.ResultKt;

public final class ConfirmDialogListener extends DialogCallbackStub {
  public final LaunchArgs owner;

  public ConfirmDialogListener(LaunchArgs owner) {
    super();
    this.owner = owner;
  }

  @Override
  public boolean onConfirm() {
    // The cast sits outside the try, so an owner that is not a DefaultLaunchArgs throws
    // ClassCastException to the caller.
    DefaultLaunchArgs launchArgs = (DefaultLaunchArgs) this.owner;
    try {
      RelaunchHandler handler = launchArgs.relaunchHandler;
      if (handler != null) {
        handler.handleRelaunch();
      }
    } catch (Throwable e) {
      // The failure is wrapped and discarded, so an error from the handler never leaves onConfirm.
      ResultKt.createFailure(e);
    }
    return false;
  }

  @Override
  public boolean onCancel() {
    return false;
  }
}
