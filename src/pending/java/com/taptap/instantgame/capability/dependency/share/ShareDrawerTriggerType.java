package com.taptap.instantgame.capability.dependency.share;

import unnamed.EnumEntryList;
import kotlin.enums.EnumEntriesKt;

/**
 * Declaration order fixes ordinal() and the order of getEntries().
 */
public enum ShareDrawerTriggerType {
    API_TRIGGER,
    USER_TRIGGER;

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntryList $ENTRIES = EnumEntriesKt.enumEntries(values());
}
