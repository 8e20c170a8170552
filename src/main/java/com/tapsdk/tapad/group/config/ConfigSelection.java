package com.tapsdk.tapad.group.config;

import java.util.Collections;
import java.util.List;

/** The networks whose initializers are active for one configuration origin, sorted by id. */
public final class ConfigSelection {
    public static final ConfigSelection EMPTY = new ConfigSelection(0L, Collections.emptyList(), 0);

    public final long originId;
    public final List<Integer> networkIds;
    public final int flags;

    public ConfigSelection(long originId, List<Integer> networkIds, int flags) {
        this.originId = originId;
        this.networkIds = networkIds;
        this.flags = flags;
    }
}
