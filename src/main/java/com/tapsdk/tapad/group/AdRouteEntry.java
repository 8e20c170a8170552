package com.tapsdk.tapad.group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One route of a load command: which network's code bit to load, in what format, its own
 * metadata, and the load-level values (count, preload, double window, screen type) copied into
 * each route.
 */
public final class AdRouteEntry {
    public final int routeKey;
    public final AdNetworkType network;
    public final AdType adType;
    /** The network's placement (code bit) id. */
    public final String codeBit;
    public final int bidFloor;
    public final int priority;
    public final long timeoutMs;
    public final int count;
    public final boolean isPreload;
    public final boolean doubleWindow;
    public final int screenType;
    public final String metadata;

    private AdRouteEntry(int routeKey, AdNetworkType network, AdType adType, String codeBit, int bidFloor, int priority,
                         long timeoutMs, int count, boolean isPreload, boolean doubleWindow, int screenType, String metadata) {
        this.routeKey = routeKey;
        this.network = network;
        this.adType = adType;
        this.codeBit = codeBit;
        this.bidFloor = bidFloor;
        this.priority = priority;
        this.timeoutMs = timeoutMs;
        this.count = count;
        this.isPreload = isPreload;
        this.doubleWindow = doubleWindow;
        this.screenType = screenType;
        this.metadata = metadata;
    }

    /**
     * Throws on a code bit without an id, network or format, so the caller drops the whole command;
     * an unknown network or format number is kept as AD_UNKOWN / Unknown.
     */
    public static AdRouteEntry create(int routeKey, JSONObject codeBit, int count, boolean isPreload, boolean doubleWindow,
                                      int screenType, String metadata) throws JSONException {
        String id = codeBit.getString("code_bit_id");
        AdNetworkType network = AdNetworkType.getAdNetworkForValue(codeBit.getInt("network_type"));
        int format = codeBit.getInt("ad_type");
        AdType[] types = AdType.values();
        AdType adType = format > 0 && format < types.length ? types[format] : AdType.Unknown;
        return new AdRouteEntry(routeKey, network, adType, id, codeBit.optInt("bid_floor", 0),
                codeBit.optInt("priority", 0), codeBit.optLong("timeout_ms", 0L), count, isPreload, doubleWindow,
                screenType, metadata);
    }
}
