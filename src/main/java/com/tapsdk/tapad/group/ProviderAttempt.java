package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;

import java.util.Map;

/**
 * One network's load attempt within a request, as its settlement sees it: the route it went by,
 * whether it loaded or was aborted, and where its network's notice goes.
 */
public final class ProviderAttempt {
    public int routeKey;
    public boolean loaded;
    public boolean aborted;
    public AdapterConsumer<Map<String, Object>> noticeHandler;
}
