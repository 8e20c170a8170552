// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the SDK's entry, holding the config that
// the adapter publishes before it starts the SDK. No app id of an earlier integration is stored.
package com.bytedance.sdk.openadsdk;

import unnamed.cp3;

public final class TTAdSdk {
    public static cp3 a;

    private TTAdSdk() {
    }
}
