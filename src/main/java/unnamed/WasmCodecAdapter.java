package unnamed;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.ModuleInvoker;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Binds a codec, a module and a mode, so a later call to invoke reaches one of two codec methods with
 * the module attached.
 */
public final class WasmCodecAdapter implements ModuleInvoker {
    public final int mode;
    public final IoniaManager codec;
    public final WasmModule module;

    public WasmCodecAdapter(IoniaManager codec, WasmModule module, int mode) {
        this.mode = mode;
        this.codec = codec;
        this.module = module;
    }

    @Override
    public final byte[] invoke(int operationId, byte[] input) {
        // Mode 0 selects invokeMatched. Every other mode value, including negative ones, goes to
        // invokeVerified.
        return switch (mode) {
            case 0 -> codec.invokeMatched(module, operationId, input);
            default -> codec.invokeVerified(module, operationId, input);
        };
    }
}
