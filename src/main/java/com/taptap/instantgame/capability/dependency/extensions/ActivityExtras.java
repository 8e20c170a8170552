/*
 * Acts as a Kotlin property delegate that reads a value from the owning activity's launch intent
 * by a fixed extra key, falling back to a default. The first non-null result, or the default, is
 * cached in a field, so later reads skip the intent; setValue only overwrites that cache. The
 * Object-typed overloads cast the receiver to Activity and forward to the typed methods.
 */
package com.taptap.instantgame.capability.dependency.extensions;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class ActivityExtras<T> {
   private T extra;
   private final T defaultValue;
   private final String extraName;

   public ActivityExtras(String extraName, T defaultValue) {
      Intrinsics.checkNotNullParameter(extraName, "extraName");
      this.extraName = extraName;
      this.defaultValue = (T)defaultValue;
   }

   public Object getValue(Object thisRef, KProperty property) {
      return getValue((Activity)thisRef, property);
   }

   public void setValue(Object thisRef, KProperty property, Object value) {
      setValue((Activity)thisRef, property, (T)value);
   }

   public T getValue(Activity thisRef, KProperty property) {
      Intrinsics.checkNotNullParameter(thisRef, "thisRef");
      Intrinsics.checkNotNullParameter(property, "property");
      T _extra = this.extra;
      // If the extra is missing and the default is null, the cache stays null, so each later call
      // repeats the intent lookup.
      if (this.extra == null) {
         Intent intent = thisRef.getIntent();
         Object value;
         if (intent != null) {
            String key = this.extraName;
            Intrinsics.checkNotNullParameter(key, "key");
            Object extra = intent.getExtras() != null ? intent.getExtras().get(key) : null;
            if (extra != null) {
               this.extra = (T)extra;
            } else {
               extra = null;
            }

            value = extra;
         } else {
            value = null;
         }

         // Fall back to the default and cache it
         if (value == null) {
            value = this.defaultValue;
            this.extra = (T)value;
         }

         return (T)value;
      } else {
         return _extra;
      }
   }

   public void setValue(Activity thisRef, KProperty property, T value) {
      Intrinsics.checkNotNullParameter(thisRef, "thisRef");
      Intrinsics.checkNotNullParameter(property, "property");
      // The intent keeps its old extra; setting null clears the cache, so the next read goes back
      // to the intent.
      this.extra = (T)value;
   }
}
