package com.tapsdk.tapad.internal.runtime;

/** Where the HTTP manager hands finished runtime requests: the host API, which passes them to the core. */
public final class ResponseDispatcher {
    public final HostAPIImpl runtime;

    public ResponseDispatcher(HostAPIImpl runtime) {
        this.runtime = runtime;
    }
}
