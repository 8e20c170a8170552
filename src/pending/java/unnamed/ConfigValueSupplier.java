/*
 * Function0 that, on each invoke, reads owner.extra, checks that it is non-null and returns its
 * filterList result for the value of source.get() and the criteria in options.settings.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Handshake;

public final class ConfigValueSupplier implements Function0 {

    public final FrozenKeySet owner;

    public final Handshake source;

    public final ConfigOptions options;

    public ConfigValueSupplier(FrozenKeySet owner, Handshake source, ConfigOptions options) {
        this.owner = owner;
        this.source = source;
        this.options = options;
    }

    @Override
    public final Object invoke() {
        ResourceUtils2 filter = owner.extra;
        // Throws when owner.extra is null at the time of the call.
        Intrinsics.checkNotNull(filter);
        return filter.filterList(source.get(), options.settings.criteria);
    }
}
