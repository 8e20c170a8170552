/*
 * Value object pairing an optional handle with a required SDK identity. The identity is checked
 * non-null at construction, and both fields take part in equality and hashing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SdkManagedTicket {
    public final String handle;
    public final SdkIdentity sdkIdentity;

    public SdkManagedTicket(String handle, SdkIdentity sdkIdentity) {
        // Only sdkIdentity is checked, so hashCode can call its hashCode without a null guard. A
        // null handle is allowed.
        Intrinsics.checkNotNullParameter(sdkIdentity, "sdkIdentity");
        this.handle = handle;
        this.sdkIdentity = sdkIdentity;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SdkManagedTicket)) return false;
        SdkManagedTicket ticket = (SdkManagedTicket) other;
        if (!Intrinsics.areEqual(this.handle, ticket.handle)) return false;
        if (!Intrinsics.areEqual(this.sdkIdentity, ticket.sdkIdentity)) return false;
        return true;
    }

    public final int hashCode() {
        // A null handle hashes as 0, so the hash is then just the identity's hash.
        int hash = (this.handle == null ? 0 : this.handle.hashCode()) * 31;
        return this.sdkIdentity.hashCode() + hash;
    }

    public final String toString() {
        return "SdkManagedTicket(handle=" + this.handle + ", sdkIdentity=" + this.sdkIdentity + ")";
    }
}
