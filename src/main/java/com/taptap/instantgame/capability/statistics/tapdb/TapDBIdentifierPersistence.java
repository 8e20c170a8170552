/*
 * Returns a stored identifier when it is non-blank; otherwise it generates one with create, stores
 * it through persist and returns it only when persist reports true. Callers supply both steps, so
 * the one routine serves any identifier. A failure to generate or to store surfaces as an
 * IllegalStateException, never as a null result.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import kotlin.jvm.functions.Function0;
import unnamed.StringUtils;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TapDBIdentifierPersistence {
    public static final TapDBIdentifierPersistence INSTANCE = new TapDBIdentifierPersistence();

    private TapDBIdentifierPersistence() {
    }

    public final String getOrCreate(String existing, Function0 create, Function1 persist) {
        Intrinsics.checkNotNullParameter(create, "create");
        Intrinsics.checkNotNullParameter(persist, "persist");
        if (existing != null) {
            if (true ^ StringUtils.isBlank(existing)) {
                return existing;
            }
        }
        Object created = create.invoke();
        String identifier = StringUtils.isBlank((String) created) ? null : (String) created;
        if (identifier != null) {
            // An id that persist did not accept is never returned, so callers only see an
            // identifier that was reported as stored.
            if (((Boolean) persist.invoke(identifier)).booleanValue()) {
                return identifier;
            }
            throw new IllegalStateException("Failed to persist TapDB identifier");
        }
        throw new IllegalStateException("TapDB identifier generation returned an empty value");
    }
}
