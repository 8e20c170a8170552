package unnamed;

import android.content.ComponentCallbacks2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred report of a game container's memory trim: its trim level and runtime family name.
 */
public final class ContainerTrimTask implements Function0 {
    public final HomeLaunchManager manager;
    public final int trimLevel;
    public final String family;

    public ContainerTrimTask(HomeLaunchManager gameLaunchManager, int trimLevel, String family) {
        this.manager = gameLaunchManager;
        this.trimLevel = trimLevel;
        this.family = family;
    }

    @Override
    public final Object invoke() {
        HomeLaunchManager manager = this.manager;
        int trimLevel = this.trimLevel;
        String family = this.family;
        // Only these trim levels report the runtime family
        if (!manager.destroyed && (trimLevel == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || trimLevel == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
                || trimLevel == ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || trimLevel == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)) {
            RuntimeFamily runtimeFamily;
            // family must be non-null, since a switch on a null String throws
            // NullPointerException.
            switch (family) {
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
                    // An unknown family still dispatches an event, with a null family.
                    runtimeFamily = null;
                    break;
            }
            manager.dispatchEvent(new TrimMemoryEvent(runtimeFamily));
        }
        return Unit.INSTANCE;
    }
}
