package com.taptap.instantgame.capability.statistics.tapdb.db;

import kotlin.coroutines.Continuation;

public interface TapDBRuntimeDao {
    Object all(Continuation continuation);

    /**
     * upsert replaces a stored runtime wholesale, so fields left out are lost.
     */
    Object upsert(TapDBRuntimeEntity runtime, Continuation continuation);

    Object clearSettlementUserIds(Continuation continuation);

    Object find(String runtimeId, Continuation continuation);

    Object delete(String runtimeId, Continuation continuation);
}
