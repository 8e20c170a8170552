package com.tapsdk.tapad.group.config;

/**
 * One step the native adapter registry asks for: action 1 init the network (with its init token),
 * 2 activate its loaded initializer, 3 or 5 drop it, 4 report only; reason says why.
 */
public final class AdapterOp {
    public final int networkId;
    public final int action;
    public final int reason;
    public final int initToken;

    public AdapterOp(int networkId, int action, int reason, int initToken) {
        this.networkId = networkId;
        this.action = action;
        this.reason = reason;
        this.initToken = initToken;
    }
}
