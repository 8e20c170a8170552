package unnamed;

import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;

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
}
