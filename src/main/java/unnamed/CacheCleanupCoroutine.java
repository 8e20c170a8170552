/*
 * Two variants of a Kotlin suspend lambda that sweep a host key-value store for expired entries.
 * Variant 0 reads the store from H5GamePerformanceStats, and any other variant reads it from
 * PerformanceStatisticsImpl. invoke builds a fresh instance through create, which copies the
 * variant and binds the scope, then runs invokeSuspend at once; the body never suspends. Each key
 * without the "_timestamp" suffix is paired with "<key>_timestamp", read as a long. Both entries
 * are deleted once the current time passes that value. Any throwable becomes a failed result and
 * is logged as "initCache error" rather than propagated.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class CacheCleanupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Receiver handed to create; invokeSuspend reads it back as a CoroutineScope but uses it for
     * nothing else.
     */
    public Object scope;
    /**
     * Picks the store owner: 0 for H5GamePerformanceStats, any other value for
     * PerformanceStatisticsImpl. create keeps 0 as 0 and turns every other value into 1.
     */
    public final int variant;

    public CacheCleanupCoroutine(int arity, Continuation continuation, int variant) {
        super(arity, continuation);
        this.variant = variant;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                CacheCleanupCoroutine cacheCleanupCoroutine = new CacheCleanupCoroutine(2, continuation, 0);
                cacheCleanupCoroutine.scope = value;
                return cacheCleanupCoroutine;
            default:
                CacheCleanupCoroutine cacheCleanupCoroutine2 = new CacheCleanupCoroutine(2, continuation, 1);
                cacheCleanupCoroutine2.scope = value;
                return cacheCleanupCoroutine2;
        }
    }

    /**
     * A new copy is made on each call, so one lambda object can be started repeatedly without
     * sharing scope. It returns Unit, matching invokeSuspend, which never suspends.
     */
    @Override
    public final Object invoke(Object receiver, Object completion) {
        switch (this.variant) {
            case 0:
                CacheCleanupCoroutine cacheCleanupCoroutine = (CacheCleanupCoroutine) create((CoroutineScope) receiver, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                cacheCleanupCoroutine.invokeSuspend(unit);
                return unit;
            default:
                CacheCleanupCoroutine cacheCleanupCoroutine2 = (CacheCleanupCoroutine) create((CoroutineScope) receiver, (Continuation) completion);
                Unit unit2 = Unit.INSTANCE;
                cacheCleanupCoroutine2.invokeSuspend(unit2);
                return unit2;
        }
    }

    // Removes every stored key whose "<key>_timestamp" entry lies in the past
    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.variant) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume result is rethrown before the store is touched.
                ResultKt.throwOnFailure(result);
                CoroutineScope coroutineScope = (CoroutineScope) this.scope;
                // Sampled once, so every key in one sweep is judged against the same instant.
                long currentTimeMillis = System.currentTimeMillis();
                Object outcome = null;
                try {
                    H5GamePerformanceStats h5GamePerformanceStats = H5GamePerformanceStats.INSTANCE;
                    // With no store registered the sweep returns at once, inside the try, so
                    // nothing is logged.
                    if (H5GamePerformanceStats.getHostStore() == null) {
                        return Unit.INSTANCE;
                    }
                    IHostKeyValueStore hostStore = H5GamePerformanceStats.getHostStore();
                    if (hostStore != null) {
                        // A null key array leaves outcome null and the sweep ends without a log.
                        String[] allKeys = hostStore.allKeys();
                        if (allKeys != null) {
                            for (String key : allKeys) {
                                // Timestamp entries are never treated as base keys, so a timestamp
                                // whose base key is already gone is left in place by this loop.
                                if (!StringsKt.endsWith(key, "_timestamp", false)) {
                                    H5GamePerformanceStats h5GamePerformanceStats2 = H5GamePerformanceStats.INSTANCE;
                                    IHostKeyValueStore timestampStore = H5GamePerformanceStats.getHostStore();
                                    // The store is fetched again for each key. If it turns null
                                    // mid-sweep, checkNotNull throws, the catch below logs it, and
                                    // the remaining keys are left.
                                    Intrinsics.checkNotNull(timestampStore);
                                    // A missing timestamp reads as 0, so a key without one is
                                    // always deleted, while a timestamp equal to now survives.
                                    // Example: with now = 2000 and "a_timestamp" = 1000, "a" is
                                    // removed; "b" with no "b_timestamp" is removed too;
                                    // "c_timestamp" = 2000 keeps "c".
                                    if (currentTimeMillis > timestampStore.getLong(key + "_timestamp", 0L)) {
                                        IHostKeyValueStore valueStore = H5GamePerformanceStats.getHostStore();
                                        Intrinsics.checkNotNull(valueStore);
                                        // The value is removed before its timestamp. If the second
                                        // removal throws, the orphaned timestamp stays and later
                                        // sweeps skip it.
                                        valueStore.removeValueForKey(key);
                                        IHostKeyValueStore timestampKeyStore = H5GamePerformanceStats.getHostStore();
                                        Intrinsics.checkNotNull(timestampKeyStore);
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(key);
                                        sb.append("_timestamp");
                                        timestampKeyStore.removeValueForKey(sb.toString());
                                    }
                                }
                            }
                            outcome = Unit.INSTANCE;
                        }
                    }
                } catch (Throwable error) {
                    // Wraps the throwable as a Kotlin Result failure so the shared check below
                    // handles both outcomes.
                    outcome = ResultKt.createFailure(error);
                }
                Throwable failure = ResultWrapper.exceptionOf(outcome);
                if (failure != null) {
                    // The error is only logged; the coroutine still completes with Unit.
                    ContainerLog.Logger2.e(null, "initCache error", failure);
                }
                return Unit.INSTANCE;
            }
            default: {
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                CoroutineScope coroutineScope2 = (CoroutineScope) this.scope;
                long currentTimeMillis2 = System.currentTimeMillis();
                Object outcome = null;
                try {
                    // Same sweep as variant 0 against PerformanceStatisticsImpl's store; here too
                    // a null key array ends the sweep without a log.
                    if (PerformanceStatisticsImpl.getHostStore() == null) {
                        return Unit.INSTANCE;
                    }
                    IHostKeyValueStore hostStore = PerformanceStatisticsImpl.getHostStore();
                    Intrinsics.checkNotNull(hostStore);
                    String[] allKeys2 = hostStore.allKeys();
                    if (allKeys2 != null) {
                        for (String key2 : allKeys2) {
                            if (!StringsKt.endsWith(key2, "_timestamp", false)) {
                                IHostKeyValueStore timestampStore = PerformanceStatisticsImpl.getHostStore();
                                Intrinsics.checkNotNull(timestampStore);
                                // Same rule as above: a missing timestamp counts as 0, and only a
                                // strictly later current time removes the pair.
                                if (currentTimeMillis2 > timestampStore.getLong(key2 + "_timestamp", 0L)) {
                                    IHostKeyValueStore valueStore = PerformanceStatisticsImpl.getHostStore();
                                    Intrinsics.checkNotNull(valueStore);
                                    valueStore.removeValueForKey(key2);
                                    IHostKeyValueStore timestampKeyStore = PerformanceStatisticsImpl.getHostStore();
                                    Intrinsics.checkNotNull(timestampKeyStore);
                                    timestampKeyStore.removeValueForKey(key2 + "_timestamp");
                                }
                            }
                        }
                        outcome = Unit.INSTANCE;
                    }
                } catch (Throwable error) {
                    outcome = ResultKt.createFailure(error);
                }
                Throwable failure = ResultWrapper.exceptionOf(outcome);
                if (failure != null) {
                    ContainerLog.Logger2.e(null, "initCache error", failure);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
