package unnamed;

/**
 * The answer to the runtime-update dialog (SuspendTask2's update case): confirming opens the
 * store's update page through the launch's load proxy; cancelling only closes the dialog.
 */
public final class UpdateCallback extends DialogCallbackStub {
    private final LaunchArgs launchArgs;

    public UpdateCallback(LaunchArgs launchArgs) {
        this.launchArgs = launchArgs;
    }

    @Override
    public boolean onConfirm() {
        try {
            ILoadProxy proxy = ((LaunchTaskBinder) launchArgs).delegate;
            if (proxy != null) {
                proxy.openTapUpdate();
            }
        } catch (Exception e) {
            AppLog.logger.e("MiniAppRuntime", "open update failed", e);
        }
        return true;
    }

    @Override
    public boolean onCancel() {
        return true;
    }
}
