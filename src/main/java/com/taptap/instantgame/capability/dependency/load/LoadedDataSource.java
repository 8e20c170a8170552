/*
 * Lists where loaded game data came from; getEntries returns the constants in declaration order as
 * a Kotlin EnumEntries list built once from values().
 */
package com.taptap.instantgame.capability.dependency.load;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoadedDataSource {
   LOCAL,
   CACHE,
   PRELOAD,
   INTENT,
   NETWORK;

   private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
