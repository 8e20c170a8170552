package unnamed;

/**
 * Captures a plugin and a name so the call can run later on whichever thread executes this task.
 */
public final class PluginCallbackTask implements Runnable {
  public final com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController plugin;
  public final String name;
  public final int action;

  public PluginCallbackTask(com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController plugin, String name, int action) {
    this.action = action;
    this.plugin   = plugin;
    this.name = name;
  }

  @Override
  public final void run() {
    // Action 0 loads the accepted url's content. Every other value reports the load as failed.
    switch (this.action) {
      case 0:
        plugin.loadContent(name);
        break;
      default:
        plugin.onLoadFailed(name);
    }
  }
}
