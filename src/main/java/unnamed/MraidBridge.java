/*
 * Links one web view to its playable web controller: visibility changes go to the controller's
 * setViewable for that view, and the page-finished callback goes to a static renderer method
 * together with both objects.
 */
package unnamed;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

public final class MraidBridge implements com.tapsdk.tapad.internal.ui.views.playable.PageFinishedListener {
   public final com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController plugin;
   public final MRAIDWebView webView;

   public MraidBridge(com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController plugin, MRAIDWebView webView) {
      this.plugin = plugin;
      this.webView = webView;
   }

   public void onVisibilityChanged(boolean visible) {
      this.plugin.setViewable(this.webView, visible);
   }

   @Override
   public void onPageFinished() {
      com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer.onPageFinished(this.plugin, this.webView);
   }
}
