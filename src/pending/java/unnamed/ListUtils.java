/*
 * Provides small list helpers that return a shared empty list for empty input and otherwise wrap
 * or pass on the given elements.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public abstract class ListUtils extends CommonUtils2 {
   public static int lastIndex(List<?> list) {
      Intrinsics.checkNotNullParameter(list, "<this>");
      // An empty list gives -1.
      return list.size() - 1;
   }

   public static <T> List<T> listOf(T... elements) {
      Intrinsics.checkNotNullParameter(elements, "elements");
      return elements.length > 0 ? ArrayUtils.asList((T[])elements) : Dispatcher2.INSTANCE;
   }

   public static void throwIndexOverflow() {
      throw new ArithmeticException("Index overflow has happened.");
   }

   public static final <T> List<T> toReadOnlyList(List<? extends T> list) {
      int size = list.size();
      if (size != 0) {
         // A single element is copied into a singleton list; two or more return the same list
         // instance rather than a copy.
         return (List<T>)(size != 1 ? list : CommonUtils2.singletonList((T)list.get(0)));
      } else {
         return Dispatcher2.INSTANCE;
      }
   }
}
