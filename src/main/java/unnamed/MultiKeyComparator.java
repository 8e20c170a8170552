/*
 * A single Comparator whose ordering is chosen by sortKind. It can order files by path or by
 * modification time, JSON pairs by byte count, long arrays by their first element, version ids,
 * input motion ranges by axis, and map entries by integer key. Kinds 2, 6 and 8 compare rhs before
 * lhs and so sort descending; the rest sort ascending. Kinds 0, 3 and 7, and any other value
 * without a case, use the default modification-time order.
 */
package unnamed;

import android.view.InputDevice;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

import org.json.JSONObject;

public final class MultiKeyComparator implements Comparator {
   public final int sortKind;

   public MultiKeyComparator(int kind) {
      this.sortKind = kind;
   }

   @Override
   public final int compare(final Object lhs, final Object rhs) {
      switch(this.sortKind) {
         case 1:
            return ComparisonsKt.compareValues(((File)lhs).getAbsolutePath(), ((File)rhs).getAbsolutePath());
         case 2:
            // The arguments are swapped, so larger byte counts sort first. optLong yields 0 when
            // "bytes" is missing, so such pairs sort after every positive count.
            return ComparisonsKt.compareValues(((JSONObject)((Pair)rhs).getSecond()).optLong("bytes"), ((JSONObject)((Pair)lhs).getSecond()).optLong("bytes"));
         case 4:
            return ComparisonsKt.compareValues(((File)lhs).lastModified(), ((File)rhs).lastModified());
         case 5:
            return ComparisonsKt.compareValues(((long[])lhs)[0], ((long[])rhs)[0]);
         case 6:
            // Swapped like kind 2, so the highest version id comes first; kind 8 does the same for
            // database rows.
            return ComparisonsKt.compareValues(((TapMiniAppWithFullPackage)rhs).tapMiniApp.getVersionId(), ((TapMiniAppWithFullPackage)lhs).tapMiniApp.getVersionId());
         case 8:
            return ComparisonsKt.compareValues(((TapMiniAppDbInfo)rhs).getVersionId(), ((TapMiniAppDbInfo)lhs).getVersionId());
         case 9:
            return ComparisonsKt.compareValues(((File)lhs).lastModified(), ((File)rhs).lastModified());
         case 10:
            InputDevice.MotionRange o1 = (InputDevice.MotionRange)lhs;
            InputDevice.MotionRange o2 = (InputDevice.MotionRange)rhs;
            int a1 = o1.getAxis();
            int a2 = o2.getAxis();
            // Axes 22 and 23 trade places before the subtraction, and other axes keep numeric
            // order. For example, 22 against 23 becomes 23 - 22 = 1, so axis 23 sorts ahead of 22.
            if (a1 == 22) {
               a1 = 23;
            } else if (a1 == 23) {
               a1 = 22;
            }

            if (a2 == 22) {
               a2 = 23;
            } else if (a2 == 23) {
               a2 = 22;
            }

            return a1 - a2;
         case 11:
            // Kotlin's compareValues treats a null key as smaller than any value, so null keys
            // sort first. Kinds 11 and 12 order identically.
            return ComparisonsKt.compareValues((Integer)((Map.Entry)lhs).getKey(), (Integer)((Map.Entry)rhs).getKey());
         case 12:
            return ComparisonsKt.compareValues((Integer)((Map.Entry)lhs).getKey(), (Integer)((Map.Entry)rhs).getKey());
         default:
            return ComparisonsKt.compareValues(((File)lhs).lastModified(), ((File)rhs).lastModified());
      }
   }
}
