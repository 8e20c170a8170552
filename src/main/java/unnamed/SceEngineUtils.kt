package unnamed

/**
 * A Maker DradaBex game: an SCE game (not a game-tool launch) on the dradabex engine, started
 * with the maker's launch params. Its stored engine type and cache are not trusted: the launch
 * asks the network.
 */
fun isMakerDradaBex(
    gameType: String?,
    sceEngineType: String?,
    launchParams: String?,
    isGameToolLaunch: Boolean,
): Boolean =
    !isGameToolLaunch && gameType == "sce" && sceEngineType == "dradabex" && !launchParams.isNullOrEmpty()
