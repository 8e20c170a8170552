package unnamed;

import com.tapsdk.tapad.internal.platform.DeviceInfoProvider;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.runtime.TaskDispatcher;

/** The sensor list of the platform facts: kept while sensors are allowed, read from the provider. */
public final class PlatformDataSource implements TaskDispatcher.Condition, TaskDispatcher.Loader {
    public final DeviceInfoProvider provider;

    public PlatformDataSource(DeviceInfoProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean allows() {
        return !provider.disabled && RuntimeState.allowSensors();
    }

    @Override
    public Object read() {
        return provider.collectSensors();
    }
}
