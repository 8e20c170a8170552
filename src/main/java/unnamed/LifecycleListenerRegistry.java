/*
 * Tracks, for each activity, the set of owners registered against it; both methods lock the shared
 * map, so a registration and a removal never interleave.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the owners registered for each activity.
 */
public abstract class LifecycleListenerRegistry {
   /**
    * Weak keys let an activity's entry drop once the activity is no longer strongly reachable;
    * values are LinkedHashSets, so an owner added twice is kept once, in first-registration order.
    */
   public static final WeakHashMap registry = new WeakHashMap<>();

   public static void unregisterOwner(AdOwnerCheck activityLifecycleListener) {
      Intrinsics.checkNotNullParameter(activityLifecycleListener, "owner");
      synchronized(registry) {
         Collection values = registry.values();
         Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
         Iterator iterator = values.iterator();

         // Removes the owner from every activity's set; sets left empty stay in the map.
         while(iterator.hasNext()) {
            Set set = (Set)iterator.next();
            set.remove(activityLifecycleListener);
         }

      }
   }

   public static void registerOwner(Activity activity, AdOwnerCheck owner)
   {
      WeakHashMap map = registry;
      synchronized(map) {
         Object activityOwners = map.get(activity);

         if (activityOwners == null) {
            activityOwners = new LinkedHashSet();
            map.put(activity, activityOwners);
         }

         ((Set)activityOwners).add(owner);

      }

   }

}
