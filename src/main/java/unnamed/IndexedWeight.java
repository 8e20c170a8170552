/*
 * An immutable holder pairing a float weight with an int index.
 */
package unnamed;

public final class IndexedWeight {
   public final int index;
   public final float weight;

   public IndexedWeight(float weight, int index) {
      this.index = index;
      this.weight = weight;
   }
}
