package unnamed;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The launch interceptors a launch task consults before it hands the launch to its mode. Nothing
 * in this build registers one, so every launch goes straight to the mode.
 */
public final class LaunchInterceptors {
    public static final ArrayList interceptors = new ArrayList();

    private LaunchInterceptors() {
    }

    /** A registered slot without an interceptor leaves the launch intent as it is. */
    public static void intercept(Intent intent) {
    }
}
