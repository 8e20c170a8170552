package unnamed

import android.content.Intent
import android.content.res.Configuration
import com.taptap.h5game.container.H5GameActivity
import com.taptap.instantgame.capability.dependency.webview.IGameWebView

/**
 * The H5 game page's native bridge: the plugins that answer the page's calls, told of the
 * activity's lifecycle (shown, hidden, results, configuration) and reset when a new game loads in
 * the same WebView.
 */
class BridgeManager(val activity: H5GameActivity, val webView: IGameWebView) {

    /** A plugin of the bridge; every hook is optional. */
    interface BridgePlugin {
        fun onShow() {}
        fun onHide() {}
        fun reset() {}
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
        fun onConfigurationChanged(newConfig: Configuration) {}
        fun destroy() {}
    }

    /** The plugins by name. */
    class PluginRegistry {
        val plugins: MutableMap<String, BridgePlugin> = LinkedHashMap()
    }

    /**
     * The objects bound to the page's script objects by handle (the page's H5GameAPI calls reach
     * them); their calls to the page go out as script run in the WebView.
     */
    @JvmField
    val runtime: ObjectManager = ObjectManager(
        JsonSender { js, block -> webView.evaluateJavascript(js) { block.invoke(it) } },
        SceLogger(5),
        activity,
    )

    /** Null once the bridge is destroyed. */
    var pluginRegistry: PluginRegistry? = PluginRegistry()

    fun register(name: String, plugin: BridgePlugin) {
        pluginRegistry?.plugins?.put(name, plugin)
    }

    fun onShow() {
        pluginRegistry?.plugins?.values?.forEach { runCatching { it.onShow() } }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pluginRegistry?.plugins?.values?.forEach { runCatching { it.onActivityResult(requestCode, resultCode, data) } }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        pluginRegistry?.plugins?.values?.forEach { runCatching { it.onConfigurationChanged(newConfig) } }
    }

    fun destroy() {
        val registry = pluginRegistry ?: return
        pluginRegistry = null
        registry.plugins.values.forEach { runCatching { it.destroy() } }
        registry.plugins.clear()
    }
}
