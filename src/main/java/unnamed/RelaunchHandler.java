package unnamed;

/**
 * Relaunches a game (ConfirmDialogListener calls it when its dialog is confirmed).
 */
public interface RelaunchHandler {
    void handleRelaunch();
}
