package unnamed;

import java.util.function.BooleanSupplier;

/** What the bridge lets the video preloader do: preload only while the app is in the foreground. */
public final class PreloadCallbacks implements BooleanSupplier {
    public final NativeBridge bridge;

    public PreloadCallbacks(NativeBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean getAsBoolean() {
        return bridge.foreground && !bridge.isDisposed();
    }
}
