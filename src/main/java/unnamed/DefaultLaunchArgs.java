package unnamed;

/**
 * Launch arguments that may carry a relaunch handler (ConfirmDialogListener relaunches through it
 * when the dialog is confirmed).
 */
public abstract class DefaultLaunchArgs implements LaunchArgs {
    public RelaunchHandler relaunchHandler;
}
