package com.taptap.instantgame.capability.statistics.tapdb.db;

import unnamed.Continuation2;

public interface TapDBRuntimeDao {
    Object all(Continuation2 continuation);

    /**
     * upsert replaces a stored runtime wholesale, so fields left out are lost.
     */
    Object upsert(TapDBRuntimeEntity runtime, Continuation2 continuation);

    Object clearSettlementUserIds(Continuation2 continuation);

    Object find(String runtimeId, Continuation2 continuation);

    Object delete(String runtimeId, Continuation2 continuation);
}
