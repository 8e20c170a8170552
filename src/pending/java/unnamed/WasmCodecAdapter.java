package unnamed;

import com.tapsdk.tapad.internal.ionia.i;
import com.tapsdk.tapad.internal.ionia.l;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Binds a codec, a module and a mode, so a later call to a reaches one of two codec methods with
 * the module attached.
 */
public final class WasmCodecAdapter implements i {
    public final int mode;
    public final l codec;
    public final WasmModule module;

    public WasmCodecAdapter(l codec, WasmModule module, int mode) {
        this.mode = mode;
        this.codec = codec;
        this.module = module;
    }

    @Override
    public final byte[] a(int operationId, byte[] input) {
        // Mode 0 selects b. Every other mode value, including negative ones, goes to a.
        return switch (mode) {
            case 0 -> codec.b(module, operationId, input);
            default -> codec.a(module, operationId, input);
        };
    }
}
