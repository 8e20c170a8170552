package unnamed;

/**
 * What the WebView capability probe reported: WebAssembly present, a minimal module validating,
 * and a WebGL context.
 */
public final class ProbeResult {
    public final boolean wasm;
    public final boolean wasmValidate;
    public final boolean webgl;

    public ProbeResult(boolean wasm, boolean wasmValidate, boolean webgl) {
        this.wasm = wasm;
        this.wasmValidate = wasmValidate;
        this.webgl = webgl;
    }
}
