package com.tapsdk.tapad.internal.platform;

import java.util.Collections;
import java.util.List;

/** The installed packages read under one security generation (0: none read). */
public final class InstalledSnapshot {
    public static final InstalledSnapshot EMPTY = new InstalledSnapshot(0L, Collections.<String>emptyList());

    public final long generation;
    public final List<String> packages;

    public InstalledSnapshot(long generation, List<String> packages) {
        this.generation = generation;
        this.packages = packages;
    }
}
