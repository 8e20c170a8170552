package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/**
 * A callback that receives one JSON answer (unnamed.AdCallback implements it).
 */
public interface JsonAnswerCallback {
    void a(JSONObject answer);
}
