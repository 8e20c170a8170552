package unnamed;

/**
 * Captures a plugin and a name so the call can run later on whichever thread executes this task.
 */
public final class PluginCallbackTask implements Runnable {
  public final com.tapsdk.tapad.internal.runtime.plugin.j plugin;
  public final String name;
  public final int action;

  public PluginCallbackTask(com.tapsdk.tapad.internal.runtime.plugin.j plugin, String name, int i) {
    this.action = i;
    this.plugin   = plugin;
    this.name = name;
  }

  @Override
  public final void run() {
    // Action 0 calls b(name). Every other value calls a(name).
    switch (this.action) {
      case 0:
        plugin.b(name);
        break;
      default:
        plugin.a(name);
    }
  }
}
