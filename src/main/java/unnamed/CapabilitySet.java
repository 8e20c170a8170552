/*
 * Bundles five capability groups (render, input, audio, network, storage) into one value held in
 * final fields. It gives field-by-field equality and a readable toString.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CapabilitySet {

    public final RenderCaps render;

    public final InputCaps input;

    public final AudioCaps audio;

    public final NetworkCaps network;

    public final StorageCaps storage;

    public CapabilitySet(RenderCaps render, InputCaps input, AudioCaps audio, NetworkCaps network, StorageCaps storage) {
        this.render = render;
        this.input = input;
        this.audio = audio;
        this.network = network;
        this.storage = storage;
    }

    /**
     * Two sets are equal only when all five groups match. The groups are compared in order,
     * returning at the first mismatch, and Intrinsics.areEqual makes each comparison null-safe.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CapabilitySet)) {
            return false;
        }
        CapabilitySet other = (CapabilitySet) object;
        if (!Intrinsics.areEqual(this.render, other.render)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.input, other.input)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.audio, other.audio)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.network, other.network)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.storage, other.storage)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields in with the usual multiply-by-31 scheme. render, input and audio must
        // be non-null here, because their hashCode is called directly, while equals tolerates
        // nulls.
        int result = this.render.hashCode() * 31;
        result = (this.input.hashCode() + result) * 31;
        result = (this.audio.hashCode() + result) * 31;
        // network 与 storage 贡献固定的哈希值
        result = (Boolean.hashCode(true) + result) * 31;
        return result + 1550962648;
    }

    public final String toString() {
        return "CapabilitySet(render=" + this.render + ", input=" + this.input + ", audio=" + this.audio + ", network=" + this.network + ", storage=" + this.storage + ")";
    }
}
