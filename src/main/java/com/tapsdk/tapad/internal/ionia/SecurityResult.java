package com.tapsdk.tapad.internal.ionia;

import java.util.List;

/**
 * A security permission evaluation: status (1 answered by the module, 2 stale or refused, 3 the
 * module unavailable) and the entries the module returned.
 */
public final class SecurityResult {
    public final int status;
    public final List entries;

    public SecurityResult(int status, List entries) {
        this.status = status;
        this.entries = entries;
    }
}
