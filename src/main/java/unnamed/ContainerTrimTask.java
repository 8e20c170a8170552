package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred task that reports the runtime family for one session type and create type.
 */
public final class ContainerTrimTask implements Function0 {
    public final GameLaunchManager2 manager;
    public final int sessionType;
    public final String createType;

    public ContainerTrimTask(GameLaunchManager2 gameLaunchManager, int i, String str) {
        this.manager = gameLaunchManager;
        this.sessionType = i;
        this.createType = str;
    }

    @Override
    public final Object invoke() {
        GameLaunchManager2 manager = this.manager;
        int i = this.sessionType;
        String str = this.createType;
        // Only these session types report the runtime family
        if (!manager.destroyed && (i == 10 || i == 15 || i == 60 || i == 80)) {
            RuntimeFamily runtimeFamily;
            // createType must be non-null, since a switch on a null String throws
            // NullPointerException.
            switch (str) {
                case "DRADABEX_SCE": {
                    SessionMeta metaInfo = manager.sessionState.meta;
                    if (metaInfo != null) {
                        RuntimeFamily rf = metaInfo.runtimeFamily;
                        // An existing family is kept only if it is DRADABEX or GAME_TOOL; otherwise,
                        // or with no meta, DRADABEX is used.
                        runtimeFamily = rf == RuntimeFamily.DRADABEX || rf == RuntimeFamily.GAME_TOOL ? rf : null;
                        if (runtimeFamily == null) {
                            runtimeFamily = RuntimeFamily.DRADABEX;
                        }
                    } else {
                        runtimeFamily = RuntimeFamily.DRADABEX;
                    }
                    break;
                }
                case "H5":
                    runtimeFamily = RuntimeFamily.H5;
                    break;
                case "INSTANT_WEBGL":
                    runtimeFamily = RuntimeFamily.WEBGL;
                    break;
                default:
                    // An unknown create type still dispatches an event, with a null family.
                    runtimeFamily = null;
                    break;
            }
            manager.dispatchEvent(new TrimMemoryEvent(runtimeFamily));
        }
        return Unit.INSTANCE;
    }
}
