/*
 * Hash key for an OutputConfiguration tagged with an optional id and a generation that starts at
 * 1; two keys are equal only when all three match. id and generation are mutable, so changing them
 * alters both equality and the hash.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

import java.util.Objects;

public final class OutputConfigKey {
    public final OutputConfiguration config;
    public String id;
    public long generation = 1;
    public OutputConfigKey(OutputConfiguration c) {
        config = c;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof OutputConfigKey && Objects.equals(config, ((OutputConfigKey) obj).config)
                && generation == ((OutputConfigKey) obj).generation
                && Objects.equals(id, ((OutputConfigKey) obj).id);
    }

    @Override
    public final int hashCode() {
        int hash = config.hashCode() ^ 31;
        // Shifting left by 5 and subtracting multiplies by 31.
        hash = (hash << 5) - hash;
        int idHash;
        if (this.id == null) {
            idHash = 0;
        } else {
            idHash = this.id.hashCode();
        }

        hash = ((hash ^ idHash) << 5) - (hash ^ idHash);
        return hash ^ Long.hashCode(this.generation);
    }
}
