package unnamed;

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

/**
 * The answer to the force-upgrade dialog (startAfterGameLaunched): the game was updated on the
 * server while an older version runs, so confirming restarts it on the new one.
 */
public final class ForceUpgradeCallback extends DialogCallbackStub {
    private final String miniAppId;
    private final RuntimeStartV2Response starter;
    private final LaunchArgs task;

    public ForceUpgradeCallback(String miniAppId, RuntimeStartV2Response starter, LaunchArgs task) {
        this.miniAppId = miniAppId;
        this.starter = starter;
        this.task = task;
    }

    @Override
    public boolean onConfirm() {
        try {
            ILoadProxy proxy = ((LaunchTaskBinder) task).delegate;
            if (proxy != null) {
                proxy.restartGame(starter.getGameType(), miniAppId);
            }
        } catch (Exception e) {
            AppLog.logger.e("AfterGameLaunchedUtil", "restart after force upgrade failed", e);
        }
        return true;
    }

    @Override
    public boolean onCancel() {
        return true;
    }
}
