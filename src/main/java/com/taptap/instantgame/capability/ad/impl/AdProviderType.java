/*
 * Lists three ad provider kinds and builds their entries list once at class load for Kotlin-style
 * enumeration.
 */
package com.taptap.instantgame.capability.ad.impl;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdProviderType {
    TOPON,
    ADN,
    NONE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
      }
  }
