package unnamed;

import com.tapsdk.ionia.internal.IoniaRuntime;

import java.io.IOException;

/**
 * The ad runtime's start-up warm-up (WarmUpTask phase 1, queued at low priority): it loads the
 * Ionia runtime's native library ahead of the first encrypted request, so that request does not
 * pay for the load. A library that cannot load is reported as an IOException, as the requests
 * report it ("ionia encryption unavailable").
 */
public final class WarmUpTarget {

    public static final WarmUpTarget INSTANCE = new WarmUpTarget();

    private WarmUpTarget() {
    }

    public void warmUp() throws IOException {
        try {
            // Initialising the class runs its System.loadLibrary.
            Class.forName(IoniaRuntime.class.getName(), true, IoniaRuntime.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            throw new IOException("ionia runtime unavailable", e);
        }
    }
}
