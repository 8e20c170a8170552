/*
 * Immutable pair of a value and the version it was stored under.
 */
package com.u3d.webglhost.bus;

final class VersionedValue<T> {

    public VersionedValue(T value, int version) {
        this.value = value;
        this.version = version;
    }

    public final int version;
    public final T value;

}
