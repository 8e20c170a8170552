package com.tapsdk.tapad.group;

import org.json.JSONArray;

/** Hands a request's loaded attempts to the runtime bridge to settle; its answer lists the notices to send. */
public interface BridgeClient {
    JSONArray settle(String adRequestId, JSONArray loaded, boolean secure);
}
