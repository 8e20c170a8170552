package com.taptap.instantgame.capability.dependency.load;

import unnamed.CoreUtils;
import kotlin.enums.EnumEntries;

public enum LoadedDataSource {
   LOCAL,
   CACHE,
   PRELOAD,
   INTENT,
   NETWORK;

   /**
    * Built once from values(), so entries follow declaration order.
    */
   private static final EnumEntries ENTRIES = CoreUtils.enumEntriesList(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
