package unnamed

import java.io.File

/**
 * Whether a stored package's files are still there. Only an instant game keeps its package in a
 * directory; for the other types dir holds their launch data, which cannot go missing.
 */
fun isMiniGameDirExist(gameType: String?, dir: String?): Boolean =
    gameType != "instant" || (!dir.isNullOrEmpty() && File(dir).exists())

/** A stored package is launched from disk only when it has a path and its files are still there. */
fun canLaunchLocalGame(gameType: String?, path: String?): Boolean =
    !path.isNullOrEmpty() && isMiniGameDirExist(gameType, path)
