/*
 * A DynamicRangeProvider limited to the STANDARD dynamic range. It reports no platform
 * DynamicRangeProfiles, and both set getters return one shared single-element set.
 * DEFAULT_PROVIDER wraps an instance in a BridgeAdapter.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.Set;

public final class StandardDynamicRangeProfiles implements DynamicRangeProvider {
    public static final BridgeAdapter DEFAULT_PROVIDER = new BridgeAdapter(new StandardDynamicRangeProfiles(), 14);
    public static final Set SUPPORTED_RANGES = Collections.singleton(QueryParams.STANDARD);

    @Override
    public final DynamicRangeProfiles getDynamicRangeProfiles() {
        return null;
    }

    @Override
    public final Set getProfileSet() {
        return SUPPORTED_RANGES;
    }

    @Override
    public final Set getProfileSetFor(QueryParams queryParams) {
        boolean supported = QueryParams.STANDARD.equals(queryParams);
        tn.h("DynamicRange is not supported: " + queryParams, supported);
        // The standard set is returned even when the query names another range; the call above
        // receives only the mismatch flag and the message.
        return SUPPORTED_RANGES;
    }
}
