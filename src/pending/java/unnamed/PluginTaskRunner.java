package unnamed;

public final class PluginTaskRunner implements Runnable {
    public final int kind;

    public final com.tapsdk.tapad.internal.runtime.plugin.j plugin;

    public PluginTaskRunner(com.tapsdk.tapad.internal.runtime.plugin.j plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        // 0 calls b, 1 calls a, 2 calls d; any other kind calls c.
        switch (this.kind) {
            case 0:
                this.plugin.b();
                break;
            case 1:
                this.plugin.a();
                break;
            case 2:
                this.plugin.d();
                break;
            default:
                this.plugin.c();
                break;
        }
    }
}
