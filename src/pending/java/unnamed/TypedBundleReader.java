package unnamed;

import android.os.Parcel;

import com.tapsdk.tapad.group.ads.M;
import com.tapsdk.tapad.group.ads.Q;
import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * One reader per key: the same key serves bundle, file and parcel reads, and the variant only
 * affects which bundle accessor is used.
 */
public final class TypedBundleReader implements M, BundleOperation, com.tapsdk.tapad.internal.runtime.w0 {
    public final int variant;
    public final String key;

    public TypedBundleReader(String key, int variant) {
        this.variant = variant;
        this.key = key;
    }

    @Override
    public Object execute(RegistryTransaction bundle) {
        // Variants 1 to 10 each select their own accessor; any other value, including 0, falls
        // back to clearBundle.
        switch (this.variant) {
            case 1:
                return BundleStateStore.removeStagedVersion(this.key, bundle);
            case 2:
                return BundleStateStore.readCurrentVersion(this.key, bundle);
            case 3:
                return BundleStateStore.readPromotionVersion(this.key, bundle);
            case 4:
                return BundleStateStore.readActiveVersion(this.key, bundle);
            case 5:
                return BundleStateStore.readPreviousVersion(this.key, bundle);
            case 6:
                return BundleStateStore.readActivationAttempt(this.key, bundle);
            case 7:
                return BundleStateStore.readStagedVersion(this.key, bundle);
            case 8:
                return BundleStateStore.readPromotionOldCurrent(this.key, bundle);
            case 9:
                return BundleStateStore.clearActivation(this.key, bundle);
            case 10:
                return BundleStateStore.readFloorVersion(this.key, bundle);
            default:
                return BundleStateStore.clearBundle(this.key, bundle);
        }
    }

    @Override
    public Object a(File file) throws IOException, JSONException {
        // Read failures reach the caller as IOException or JSONException; nothing is caught here.
        return com.tapsdk.tapad.internal.runtime.x0.a(this.key, file);
    }

    @Override
    public void a(Parcel parcel) {
        Q.a(this.key, parcel);
    }
}
