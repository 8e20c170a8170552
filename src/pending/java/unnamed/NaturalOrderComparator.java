/*
 * Compares two Comparable values by the first one's natural ordering, through one shared stateless
 * instance.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;

/**
 * Orders Comparable values by their own compareTo; null arguments fail the parameter check.
 */
public final class NaturalOrderComparator implements Comparator {

    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    @Override
    public final Comparator reversed() {
        // Returns the shared reverse singleton instead of wrapping this comparator.
        return ReverseOrderComparator.INSTANCE;
    }
    @Override
    public final int compare(Object first, Object second) {
        // Casts run before the null checks, so a non-Comparable argument fails with
        // ClassCastException, while null passes the cast and fails the check.
        Comparable left = (Comparable)first;
        Comparable right = (Comparable)second;
        Intrinsics.checkNotNullParameter(left, "a");
        Intrinsics.checkNotNullParameter(right, "b");
        return left.compareTo(right);
    }
}
