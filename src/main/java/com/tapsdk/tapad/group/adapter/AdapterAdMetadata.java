/*
 * Builds the read-only map a session reports as its metadata.
 */
package com.tapsdk.tapad.group.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A session's metadata: the network's extra info about the ad, under adn_extra_info. */
public final class AdapterAdMetadata {
    private AdapterAdMetadata() {
    }

    public static Map<String, Object> fromProvider(Map<String, Object> extraInfo) {
        // Null or empty info yields the shared empty map, with no adn_extra_info key.
        if (extraInfo == null || extraInfo.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Object> metadata = new HashMap<>();
        // A copy, so later changes to the caller's map do not show through.
        metadata.put("adn_extra_info", new HashMap<>(extraInfo));
        return Collections.unmodifiableMap(metadata);
    }
}
