package unnamed;

/**
 * The priority of a game download in the download queue, lowest first. The order matters: a game
 * whose runtime library is already installed is demoted one step by ordinal
 * (MiniAppDownloadManager), and SUPER also cancels the other downloads.
 */
public enum InstallMode {
    LOW,
    NORMAL,
    HIGH,
    SUPER
}
