package unnamed;

import android.view.InputDevice;
import android.view.View;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * One comparator for several element types. sortKind picks the sort keys, and the caller must pass
 * objects of the matching type.
 */
public final class MultiKeyComparator implements Comparator {
   public final int sortKind;

   public MultiKeyComparator(int kind) {
      this.sortKind = kind;
   }

   @Override
   public final int compare(final Object lhs, final Object rhs) {
      switch(this.sortKind) {
         case 0:
            WeakHashMap viewMap = ViewStateRegistry.viewMap;
            // Higher elevation sorts first.
            return ViewElevationUtils.getElevation((View)rhs) > ViewElevationUtils.getElevation((View)lhs)?1:(ViewElevationUtils.getElevation((View)rhs) < ViewElevationUtils.getElevation((View)lhs)?-1:0);
         case 1:
            return ResourceUtils2.compareNullable(((File)lhs).getAbsolutePath(), ((File)rhs).getAbsolutePath());
         case 2:
            // A larger "bytes" value sorts first; a missing key reads as 0.
            return ResourceUtils2.compareNullable(((JSONObject)((AdScope)rhs).payload).optLong("bytes"), ((JSONObject)((AdScope)lhs).payload).optLong("bytes"));
         case 3:
            ScrollItemInfo f1 = (ScrollItemInfo)lhs;
            ScrollItemInfo f2 = (ScrollItemInfo)rhs;
            // Items with a recyclerView come first, then pinned items, then higher position, then
            // lower offset.
            if (f1.recyclerView == null & f2.recyclerView != null) {
               return 1;
            } else {
               return f1.recyclerView != null & f2.recyclerView == null?-1:(f1.isPinned != f2.isPinned?(f1.isPinned?-1:1):(f2.position - f1.position != 0?f2.position - f1.position:(f1.offset - f2.offset != 0?f1.offset - f2.offset:0)));
            }
         case 4:
            // Oldest modification time first; kind 9 and the default case sort the same way.
            return ResourceUtils2.compareNullable(((File)lhs).lastModified(), ((File)rhs).lastModified());
         case 5:
            return ResourceUtils2.compareNullable(((long[])lhs)[0], ((long[])rhs)[0]);
         case 6:
            // Newest version id first; kind 8 sorts the same way.
            return ResourceUtils2.compareNullable(((TapMiniAppWithFullPackage)rhs).tapMiniApp.getVersionId(), ((TapMiniAppWithFullPackage)lhs).tapMiniApp.getVersionId());
         case 7:
            SortItem i1 = (SortItem)lhs;
            SortItem i2 = (SortItem)rhs;
            // Lower rank first.
            return i1.rank - i2.rank;
         case 8:
            return ResourceUtils2.compareNullable(((TapMiniAppDbInfo)rhs).getVersionId(), ((TapMiniAppDbInfo)lhs).getVersionId());
         case 9:
            return ResourceUtils2.compareNullable(((File)lhs).lastModified(), ((File)rhs).lastModified());
         case 10:
            InputDevice.MotionRange o1 = (InputDevice.MotionRange)lhs;
            InputDevice.MotionRange o2 = (InputDevice.MotionRange)rhs;
            int a1 = o1.getAxis();
            int a2 = o2.getAxis();
            // Axes 22 and 23 swap places before the ascending comparison, so axis 23 sorts before
            // 22.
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
            // Ascending integer key; kind 12 is identical to this one.
            return ResourceUtils2.compareNullable((Integer)((Map.Entry)lhs).getKey(), (Integer)((Map.Entry)rhs).getKey());
         case 12:
            return ResourceUtils2.compareNullable((Integer)((Map.Entry)lhs).getKey(), (Integer)((Map.Entry)rhs).getKey());
         case 13:
            // Ascending index; kind 14 applies the same rule to IndexInfo.
            return ResourceUtils2.compareNullable(((ColumnInfo)lhs).index, ((ColumnInfo)rhs).index);
         case 14:
            return ResourceUtils2.compareNullable(((IndexInfo)lhs).index, ((IndexInfo)rhs).index);
         default:
            return ResourceUtils2.compareNullable(((File)lhs).lastModified(), ((File)rhs).lastModified());
      }
   }
}
