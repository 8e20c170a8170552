package unnamed;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

/**
 * Forwards both callbacks to the plugin, always passing the web view given at construction.
 */
public final class MraidBridge implements com.tapsdk.tapad.internal.ui.views.playable.e,
      com.tapsdk.tapad.internal.ui.views.playable.d {
   public final com.tapsdk.tapad.internal.runtime.plugin.j plugin;
   public final MRAIDWebView webView;

   public MraidBridge(com.tapsdk.tapad.internal.runtime.plugin.j plugin, MRAIDWebView webView) {
      this.plugin = plugin;
      this.webView = webView;
   }

   @Override
   public void a(boolean visible) {
      this.plugin.a(this.webView, visible);
   }

   @Override
   public void a() {
      com.tapsdk.tapad.internal.runtime.plugin.l.b(this.plugin, this.webView);
   }
}
