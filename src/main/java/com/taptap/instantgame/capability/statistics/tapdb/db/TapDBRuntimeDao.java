/*
 * Declares the runtime-record operations in the Java form of Kotlin suspend functions: each takes
 * a Continuation and returns an Object that carries the result or a suspension marker.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.List;
import kotlin.coroutines.Continuation;

public interface TapDBRuntimeDao {
    Object all(Continuation<? super List<TapDBRuntimeEntity>> continuation);

    Object upsert(TapDBRuntimeEntity runtime, Continuation<? super kotlin.Unit> continuation);

    Object clearSettlementUserIds(Continuation<? super kotlin.Unit> continuation);

    Object find(String runtimeId, Continuation<? super TapDBRuntimeEntity> continuation);

    Object delete(String runtimeId, Continuation<? super kotlin.Unit> continuation);
}
