package com.taptap.instantgame.capability.dependency.load;

import unnamed.CoreUtils;
import unnamed.rn0;

public enum LoadedDataSource {
   LOCAL,
   CACHE,
   PRELOAD,
   INTENT,
   NETWORK;

   /**
    * Built once from values(), so entries follow declaration order.
    */
   private static final rn0 ENTRIES = CoreUtils.enumEntriesList(values());

   public static rn0 getEntries() {
      return ENTRIES;
   }
}
