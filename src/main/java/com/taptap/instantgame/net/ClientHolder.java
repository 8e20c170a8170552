/*
 * Caches one TapHttp client per instant game id in an LRU cache and builds a missing client
 * through TapHttpClientFactory the first time it is asked for.
 */
package com.taptap.instantgame.net;

import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class ClientHolder {
    private static final LruCache<String, TapHttp> clientApiCache;
    public static final ClientHolder INSTANCE = new ClientHolder();

    static {
        // Once a sixth id is used, the least recently used client is evicted and is rebuilt on its
        // next request.
        int i = 5;
        clientApiCache = new LruCache(i);
    }

    private ClientHolder() {
    }

    /**
     * On a miss, this builds the value once and stores it. Android's LruCache rejects a null
     * value.
     */
    private final <K, V> V getOrPut(LruCache<K, V> $this$getOrPut, K key, Function0 defaultValue) {
        Object value = $this$getOrPut.get(key);
        if (value == null) {
            Object answer = defaultValue.invoke();
            $this$getOrPut.put(key, (V) answer);
            value = answer;
        }
        return (V) value;
    }

    public final TapHttp getApi(String instantGameId, Long timeOutSecs) {
        Intrinsics.checkNotNullParameter(instantGameId, "instantGameId");
        // timeOutSecs only matters when a client is built, so a cached id keeps its first timeout.
        return getOrPut(clientApiCache, instantGameId, new TapHttpClientFactory(timeOutSecs, instantGameId));
    }
}
