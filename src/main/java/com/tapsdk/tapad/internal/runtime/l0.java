package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/**
 * A callback that receives one JSON answer (the first commit names it only as AdCallback's
 * supertype, under this obfuscated name).
 */
public interface l0 {
    void a(JSONObject answer);
}
