/*
 * Acts as a Kotlin property delegate that reads a value from a fragment's arguments bundle by a
 * fixed key, falling back to a default. The first non-null result, or the default, is stored in a
 * field and returned on later reads; setValue overwrites only that field. The Object-typed
 * overloads cast the receiver to Fragment and forward to the typed methods.
 */
package com.taptap.instantgame.capability.dependency.extensions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class FragmentExtras<T> {
   private T extra;
   private final T defaultValue;
   private final String extraName;

   public FragmentExtras(String extraName, T defaultValue) {
      Intrinsics.checkNotNullParameter(extraName, "extraName");
      this.extraName = extraName;
      this.defaultValue = (T)defaultValue;
   }

   public Object getValue(Object thisRef, KProperty property) {
      return getValue((Fragment)thisRef, property);
   }

   public void setValue(Object thisRef, KProperty property, Object value) {
      setValue((Fragment)thisRef, property, (T)value);
   }

   public T getValue(Fragment thisRef, KProperty property) {
      Intrinsics.checkNotNullParameter(thisRef, "thisRef");
      Intrinsics.checkNotNullParameter(property, "property");
      T _extra = this.extra;
      if (this.extra == null) {
         // getArguments returns null when no bundle was ever set, which leads straight to the
         // default.
         Bundle arguments = thisRef.getArguments();
         Object found = null;
         Object value;
         if (arguments != null) {
            String key = this.extraName;
            Object extra = arguments.get(key);
            if (extra != null) {
               this.extra = (T)extra;
               found = extra;
            }

            value = found;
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

   public void setValue(Fragment thisRef, KProperty property, T value) {
      Intrinsics.checkNotNullParameter(thisRef, "thisRef");
      Intrinsics.checkNotNullParameter(property, "property");
      // The arguments bundle is left unchanged; setting null makes the next read consult it again.
      this.extra = (T)value;
   }
}
