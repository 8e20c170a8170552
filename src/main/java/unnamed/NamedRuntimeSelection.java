/*
 * Decides whether a runtime can start now and, if so, starts it. Availability is worked out again
 * on every call rather than cached, so a launcher or class that appears later is picked up. Both
 * start paths return null when the runtime is not available, so callers must handle a null
 * Stoppable.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A runtime the manifest names ("webglhost" or "minihost"): available once its launcher is set and
 * every class it needs is in this build, and then started through that launcher.
 */
public final class NamedRuntimeSelection implements RuntimeSelection {
    private final String id;
    private final List<String> requiredClasses;
    private final LauncherFactory classProbe;
    private final WebglRuntimeLauncher launcher;

    public NamedRuntimeSelection(String id, List<String> requiredClasses, LauncherFactory classProbe,
            WebglRuntimeLauncher launcher) {
        this.id = id;
        this.requiredClasses = requiredClasses;
        this.classProbe = classProbe;
        this.launcher = launcher;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean available() {
        if (launcher == null) {
            return false;
        }
        for (String name : requiredClasses) {
            // Only a result equal to Boolean.TRUE counts; a probe answer of false, null or
            // anything else makes the runtime unavailable. An empty class list leaves availability
            // to the launcher check alone.
            if (!Boolean.TRUE.equals(classProbe.invoke(name))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Stoppable start(AuthCredential credential, RequestTask events) {
        // The plain start has no start response and no staleness check, so both go to the launcher
        // as null.
        return available() ? launcher.launch(credential, null, null, events) : null;
    }

    @Override
    public Stoppable startWithResponse(AuthCredential credential, RuntimeStartV2Response response,
            BooleanSupplier stillCurrent, RequestTask events) {
        return available() ? launcher.launch(credential, response, stillCurrent, events) : null;
    }
}
