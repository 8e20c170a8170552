/*
 * Picks the vendor runtime version once per instance. A shared vendor implementation, created on
 * first use, is asked for its version given the minimum. The answer is kept only if it parses and
 * shares the minimum's major number; otherwise getVersion returns null.
 */
package unnamed;

import androidx.camera.extensions.impl.ExtensionVersionImpl;

public final class ExtensionVersionSelector extends MediaUtils {
    public static ExtensionVersionImpl vendorImpl;
    public SemVer selectedVersion;

    public ExtensionVersionSelector() {
        if (ExtensionVersionSelector.vendorImpl == null) {
            ExtensionVersionSelector.vendorImpl = new ExtensionVersionImpl();
        }

        final ExtensionVersionImpl impl = ExtensionVersionSelector.vendorImpl;
        final VersionChecker instance = VersionChecker.INSTANCE;
        final SemVer fromString = SemVer.fromString(impl.checkApiVersion(instance.minVersion.toString()));
        if (fromString != null && instance.minVersion.major == fromString.major) {
            selectedVersion = fromString;
        }

        CommonUtil.logInfo("ExtenderVersion", "Selected vendor runtime: " + selectedVersion);
    }

    @Override
    public final SemVer getVersion() {
        return selectedVersion;
    }
}
