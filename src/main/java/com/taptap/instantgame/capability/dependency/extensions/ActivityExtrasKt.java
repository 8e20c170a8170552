/*
 * Factory functions that build the activity and fragment extra delegates; the one-argument forms
 * pass null as the default, so a missing key reads as null.
 */
package com.taptap.instantgame.capability.dependency.extensions;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityExtrasKt {
   public static final <T> ActivityExtras<T> extraAct(String extraName) {
      Intrinsics.checkNotNullParameter(extraName, "extraName");
      return new ActivityExtras<>(extraName, null);
   }

   public static final <T> FragmentExtras<T> extraFrag(String extraName) {
      Intrinsics.checkNotNullParameter(extraName, "extraName");
      return new FragmentExtras<>(extraName, null);
   }

   /**
    * With a default, a missing key reads as that value: extraAct("id", 0) yields 0 when the intent
    * has no "id" extra.
    */
   public static final <T> ActivityExtras<T> extraAct(String extraName, T defaultValue) {
      Intrinsics.checkNotNullParameter(extraName, "extraName");
      return new ActivityExtras<>(extraName, defaultValue);
   }

   public static final <T> FragmentExtras<T> extraFrag(String extraName, T defaultValue) {
      Intrinsics.checkNotNullParameter(extraName, "extraName");
      return new FragmentExtras<>(extraName, defaultValue);
   }
}
