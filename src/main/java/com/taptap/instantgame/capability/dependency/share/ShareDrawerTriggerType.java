/*
 * Enum separating a share drawer opened by an API call from one opened by the user, with
 * getEntries returning cached EnumEntries.
 */
package com.taptap.instantgame.capability.dependency.share;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShareDrawerTriggerType {
    API_TRIGGER,
    USER_TRIGGER;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
