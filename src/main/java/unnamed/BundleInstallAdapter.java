package unnamed;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.bundle.BundleInstaller;

/** Installer of several call sites, picked by kind. Kind 14 loads a bundle into the ad runtime. */
public final class BundleInstallAdapter implements BundleInstaller {
    public final int kind;
    public final DirichletRuntime runtime;
    public final String bundleName;

    public BundleInstallAdapter(int kind, DirichletRuntime runtime, String bundleName) {
        this.kind = kind;
        this.runtime = runtime;
        this.bundleName = bundleName;
    }

    @Override
    public final boolean install(byte[] bundleBytes, long version, int flags) {
        return runtime.loadBundle(bundleName, bundleBytes, version, flags);
    }
}
