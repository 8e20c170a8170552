/*
 * Deferred action, run as a Kotlin Function0, that sends one tracking event about a running game's
 * offline-package button. The type fixed at construction picks the event, and the click case also
 * starts the offline package preload. invoke builds start params from gameInfo, adds action and
 * object_type, sends them and returns Unit. Any throwable is rethrown unchanged through
 * sneakyThrow.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OfflineButtonLogger implements Function0 {

    /**
     * Selects which event invoke sends; it is read on every invoke and never changes.
     */
    public final int type;

    public final IRunningGameInfo gameInfo;

    /**
     * The GameLaunchHelper argument is not stored; only the game info and the type are kept.
     */
    public OfflineButtonLogger(GameLaunchHelper gameLaunchHelper, IRunningGameInfo iRunningGameInfo, int type) {
        this.type = type;
        this.gameInfo = iRunningGameInfo;
    }

    @Override
    public final Object invoke() {
        try {
            // 0 logs a view of the download button. 1 logs a click on the update button and starts
            // the offline package update. Any other value logs a view of the update button.
            switch (this.type) {
                case 0:
                    HostTrackerLogUtils.INSTANCE.sendLog(GameLaunchHelper.buildStartParams(this.gameInfo, null).put("action", "view").put("object_type", "mini_game_offline_download_button"));
                    return Unit.INSTANCE;
                case 1:
                    HostTrackerLogUtils.INSTANCE.sendLog(GameLaunchHelper.buildStartParams(this.gameInfo, null).put("action", "click").put("object_type", "mini_game_offline_update_button"));
                    GameLaunchHelper.preloadOfflinePackage(this.gameInfo);
                    return Unit.INSTANCE;
                default:
                    HostTrackerLogUtils.INSTANCE.sendLog(GameLaunchHelper.buildStartParams(this.gameInfo, null).put("action", "view").put("object_type", "mini_game_offline_update_button"));
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; throwing its result satisfies the compiler,
            // while the original throwable reaches the caller without a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
