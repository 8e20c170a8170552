package com.tapsdk.tapad.group.ads;

import org.json.JSONObject;

/** Asks the runtime bridge whether a bidding notice goes on to the network; null when it cannot answer. */
public interface NoticeSupplier {
    JSONObject get();
}
