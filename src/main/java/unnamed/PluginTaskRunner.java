package unnamed;

public final class PluginTaskRunner implements Runnable {
    public final int kind;

    public final com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController plugin;

    public PluginTaskRunner(com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        // The playable's lifecycle calls from JsBridge, on the web view's thread: 0 game end (hide),
        // 1 game ready, 2 render failure; any other kind (install/download) the show event.
        switch (this.kind) {
            case 0:
                this.plugin.onHide();
                break;
            case 1:
                this.plugin.onReady();
                break;
            case 2:
                this.plugin.onFail();
                break;
            default:
                this.plugin.onShow();
                break;
        }
    }
}
