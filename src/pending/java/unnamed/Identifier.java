package unnamed;

/**
 * Value wrapper that compares and hashes by its single wrapped object.
 */
public final class Identifier {
   public final Object value;

   public Identifier(Object value) {
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         // Equality is delegated to the wrapped value's equals.
         return other instanceof Identifier ? this.value.equals(((Identifier)other).value) : false;
      }
   }

   @Override
   public final int hashCode() {
      // For example, the value "a" with hash 97 gives 97 ^ 1000003 = 999970.
      return this.value.hashCode() ^ 1000003;
   }

   @Override
   public final String toString() {
      return "Identifier{value=" + this.value + "}";
   }
}
