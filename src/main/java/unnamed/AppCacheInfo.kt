package unnamed

import java.io.File

/**
 * What MiniAppStorageManager's per-app size calls would otherwise work out again for each record:
 * the scanned instant-game folders (for the package and for the data), the downloader's legacy
 * root, its canonical form, the size walk's bookkeeping and the update folder's state. One probe
 * serves a whole listing.
 */
class AppCacheInfo(
    val gameDirs: PreScannedUserRoots,
    val dataDirs: PreScannedUserRoots,
    val legacyRootDir: File,
    val rootDirCanonical: File?,
    val appsDirCanonical: KeyTracker?,
    val storageRoot: DirectoryState,
)
