/*
 * Utility on an SDL activity base that lists the app's bundled native libraries by short name. It
 * reads nativeLibraryDir through a file filter and sorts a copy of the array. It strips each
 * "lib…so" file name to its core with a regex, drops shaderc, and passes the rest to
 * PackedGameNatives.restoreDradaBexName for the final list.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.taptap.lite.game.PackedGameNatives;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.libsdl.urhox.SDLActivity;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public abstract class NativeLibActivity extends SDLActivity {
   public static final Regex LIBRARY_NAME_PATTERN = new Regex("^lib(.*)\\.so$");

   // Names of the bundled native libraries without the "lib" prefix and ".so" suffix, shaderc excluded.
   public static final List listNativeLibraries(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Object[] files = new File(context.getApplicationInfo().nativeLibraryDir).listFiles(new LibFileFilter(0));
      // File.listFiles returns null when the directory is missing or unreadable, and that null
      // fails this check.
      Intrinsics.checkNotNullExpressionValue(files, "listFiles(...)");
      ComparatorFactory comparator = new ComparatorFactory(15);
      // An empty listing skips the copy and the sort.
      if (files.length != 0) {
         files = Arrays.copyOf(files, files.length);
         Intrinsics.checkNotNullExpressionValue(files, "copyOf(...)");
         ArraysKt.sortWith(files, comparator);
      }

      Iterable libraryFiles = (Iterable)ArraysKt.asList(files);
      // Sized to the list's length, since asList always gives a collection.
      ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(libraryFiles, 10));
      for (File file : (Iterable<File>)libraryFiles) {
         String fileName = file.getName();
         Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
         // For "libmain.so" the captured group is "main". A name that does not match reaches the
         // IllegalStateException below, which aborts the whole listing.
         MatchResult match = LIBRARY_NAME_PATTERN.matchEntire(fileName);
         if (match != null) {
            String name = CollectionsKt.lastOrNull(match.getGroupValues());
            if (name != null) {
               names.add(name);
               continue;
            }
         }
         throw new IllegalStateException();
      }

      ArrayList filtered = new ArrayList<>();
      int size = names.size();
      int i = 0;
      while (i < size) {
         Object name = names.get(i);
         i++;
         if (!Intrinsics.areEqual((String)name, "shaderc")) {
            filtered.add(name);
         }
      }
      return PackedGameNatives.restoreDradaBexName(filtered);
   }
}
