package unnamed;

/**
 * The result of deleteDradaBexAppCache, which hands no callback of its own: the uninstall
 * service's answer, a bind timeout or a lost connection is only logged. uninstallDradaBexGame's
 * results go to ControllerAdapter instead.
 */
public final class CacheResultHandler {
    public final int kind;

    public CacheResultHandler(int kind) {
        this.kind = kind;
    }

    public void onUninstallResult(boolean success, String message) {
        ContainerLog.instance.i("SCEGameController", "deleteDradaBexAppCache onResult: " + success + ", " + message);
    }
}
