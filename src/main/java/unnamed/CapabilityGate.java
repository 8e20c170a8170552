package unnamed;

/**
 * What the system WebView offers H5 games: its package and version, and whether it runs
 * WebAssembly (and validates a module) and WebGL. cached: read back from the stored result rather
 * than found now. An H5 game needs all three.
 */
public final class CapabilityGate {
    public final String webViewPackage;
    public final String webViewVersion;
    public final boolean wasm;
    public final boolean wasmValidate;
    public final boolean webgl;
    public final boolean cached;

    public CapabilityGate(String webViewPackage, String webViewVersion, boolean wasm, boolean wasmValidate, boolean webgl, boolean cached) {
        this.webViewPackage = webViewPackage;
        this.webViewVersion = webViewVersion;
        this.wasm = wasm;
        this.wasmValidate = wasmValidate;
        this.webgl = webgl;
        this.cached = cached;
    }

    public boolean isSupported() {
        return wasm && wasmValidate && webgl;
    }

    /** The detail WebViewUpgradeActivity reads: webview=<pkg>@<version>,wasm=..,wasm_validate=..,webgl=.. */
    public String describe() {
        return "webview=" + webViewPackage + "@" + webViewVersion + ",wasm=" + wasm + ",wasm_validate=" + wasmValidate + ",webgl=" + webgl;
    }

    /** For the log: the detail and whether it was read back. */
    public String summary() {
        return describe() + ",cached=" + cached;
    }
}
