package unnamed;

/**
 * A lobby app that a URL launch can name with "wx_lobby" (key "app_xianxia"). For it the launcher
 * labels the task and fetches the lobby's icon on a worker thread.
 */
public final class XianxiaLobby {
}
