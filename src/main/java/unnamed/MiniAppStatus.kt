package unnamed

/**
 * A mini-app lifecycle status that the main process hears of from a game process; MiniAppStatusNotifier
 * launches LaunchBridgeCoroutine with one, and notifyStatus hands it to the lifecycle listeners.
 */
sealed class MiniAppStatus

data object MiniAppLaunched : MiniAppStatus()

data object MiniAppExited : MiniAppStatus()

data object MiniAppForeground : MiniAppStatus()

data object MiniAppBackground : MiniAppStatus()
