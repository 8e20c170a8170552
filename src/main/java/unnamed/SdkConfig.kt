package unnamed

import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper

/**
 * What the host hands the SDK bridge once, through TapOpenSDKEnvironment.init.
 */
class SdkConfig(val platformDependency: PlatformDependency?) {
    /** Host services the bridge's native side uses. */
    interface PlatformDependency {
        /** The game's debug log, or null when the host keeps none for it. */
        fun getGameDebugLogHelper(gameUrl: String): IGameDebugLogHelper?
    }
}
