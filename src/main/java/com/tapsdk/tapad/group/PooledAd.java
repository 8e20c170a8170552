package com.tapsdk.tapad.group;

/** The pool's entry for one ad handed out: its slot key, its space and its sequence in the pool. */
public final class PooledAd {
    public final String key;
    public final long poolId;
    public final long entryId;

    public PooledAd(String key, long poolId, long entryId) {
        this.key = key;
        this.poolId = poolId;
        this.entryId = entryId;
    }
}
