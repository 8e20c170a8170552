/*
 * Handles a click for a BeforeExitDialogController. Kind 0 opens the share menu dialog for the
 * controller's activity and keeps that dialog in controller.dialog; any other kind asks the exit
 * guide manager to check whether to exit the game.
 */
package unnamed;

public final class ClickHandler implements android.view.View.OnClickListener {
    public final int kind;
    public final BeforeExitDialogController owner;

    public ClickHandler(BeforeExitDialogController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: {
                BeforeExitDialogController controller = owner;
                controller.dialog = com.taptap.instantgame.capability.dependency.share.ShareUtils.INSTANCE.showMenuDialog(controller.activity, new DispatchLambda(controller, 1), new com.taptap.instantgame.capability.share.ShareMangerDelegate(controller.dialogHelper));
                break;
            }
            default: {
                BeforeExitDialogController controller = owner;
                controller.beforeExitGuideManager.checkToExitGame();
                break;
            }
        }
    }
}
