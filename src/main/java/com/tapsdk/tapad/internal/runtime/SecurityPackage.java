package com.tapsdk.tapad.internal.runtime;

/**
 * An Ionia security package as the runtime unseals it: its version, the security host's policy
 * section and the security module's bytes.
 */
public final class SecurityPackage {
    public final long version;
    public final byte[] policy;
    public final byte[] moduleBytes;

    public SecurityPackage(long version, byte[] policy, byte[] moduleBytes) {
        this.version = version;
        this.policy = policy;
        this.moduleBytes = moduleBytes;
    }
}
