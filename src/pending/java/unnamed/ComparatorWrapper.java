/*
 * Adapts an ElementComparator to the SortableComparator type and forwards comparison, equality,
 * hash code and text to it, so wrappers around equal comparators are equal and hash alike.
 */
package unnamed;

import java.io.Serializable;

public final class ComparatorWrapper extends SortableComparator implements Serializable {
   public final ElementComparator comparator;

   public ComparatorWrapper(ElementComparator comparator) {
      super(0);
      this.comparator = comparator;
   }

   @Override
   public final int compare(Object first, Object second) {
      // The sign and meaning of the result come entirely from the wrapped comparator.
      return this.comparator.compare(first, second);
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         if (other instanceof ComparatorWrapper) {
            ComparatorWrapper wrapper = (ComparatorWrapper) other;
            if (this.comparator.equals(wrapper.comparator)) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.comparator.hashCode();
   }

   @Override
   public final String toString() {
      return this.comparator.toString();
   }
}
