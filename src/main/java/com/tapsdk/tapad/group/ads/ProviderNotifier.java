package com.tapsdk.tapad.group.ads;

import org.json.JSONObject;

/** Sends a win or loss notice to the network, with the provider notice the bridge handed back (or null). */
public interface ProviderNotifier {
    void send(JSONObject providerNotice);
}
