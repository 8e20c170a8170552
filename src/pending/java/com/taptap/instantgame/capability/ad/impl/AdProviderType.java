package com.taptap.instantgame.capability.ad.impl;

import unnamed.rn0;
import unnamed.tn;

public enum AdProviderType {
    TOPON,
    ADN,
    NONE;

    /**
     * Built once from values() when the class loads. getEntries returns this same instance on
     * every call.
     */
    private static final rn0 ENTRIES = tn.p(values());

    public static rn0 getEntries() {
        return ENTRIES;
      }
  }
