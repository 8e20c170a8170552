/*
 * Orders two strings by their characters from index 4 onward, then by length. For example, "ab"
 * and "xyz" have nothing to compare at index 4 or later, so "ab" sorts first as the shorter
 * string.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

public final class CharSequenceOrderComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        String t = (String) first;
        String t2 = (String) second;
        Intrinsics.checkNotNullParameter(t, "a");
        Intrinsics.checkNotNullParameter(t2, "b");
        int min = Math.min(t.length(), t2.length());
        // Characters before index 4 are not compared.
        for (int i = 4; i < min; i++) {
            char c = t.charAt(i);
            char c2 = t2.charAt(i);
            if (c != c2) {
                // Only the sign of compareInts matters: a non-negative result becomes 1 and a
                // negative one becomes -1.
                return CommonUtils2.compareInts((int) c, (int) c2) >= 0 ? 1 : -1;
            }
        }
        int length = t.length();
        int length2 = t2.length();
        if (length == length2) {
            return 0;
        }
        return length >= length2 ? 1 : -1;
    }
}
