/*
 * Outcomes of deleting a mini app; getEntries exposes the constants as one shared Kotlin
 * EnumEntries list.
 */
package com.taptap.game.launcher.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DeleteMiniAppStatus {

  SUCCESS,

  ALREADY_DELETING,

  ABORTED_BY_LAUNCH,

  FAILED,
  ;

  private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return ENTRIES;
  }
}
