package unnamed

/** What a caller of GameEngineLauncherSDK's installed-game loads hands in; the loads read nothing from it. */
interface LoadCallback
