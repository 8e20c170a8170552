package unnamed;

/**
 * A mutable pair of minimum and maximum lengths; no ordering between them is enforced.
 */
public final class IntRange {
   public int maxLength;
   public int minLength;
}
