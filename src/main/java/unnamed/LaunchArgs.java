package unnamed;

import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;

/**
 * The launch task a launch mode works on (LaunchGameHandler.handleLaunchGame): it tells the
 * loading page which game starts, what the loading state is, and how the load ended.
 * LaunchTaskBinder is the one implementation; it forwards to the game process's load proxy.
 */
public interface LaunchArgs {
    void prepareGame(String miniAppId);

    LoadingUIBean getLoadingState();

    void setLoadingState(LoadingUIBean uiBean);

    void onLoadResult(String type, LoadResult result);

    void reportError(int code, String message);

    void dispatchLaunch(LaunchOption launchOption);

    /**
     * Where the launch came from, for the download report; null when the launch does not say (the
     * launch intent's keys for it are not in this build, so the report leaves those fields out).
     */
    default LaunchTrackParams getTrackParams() {
        return null;
    }
}
