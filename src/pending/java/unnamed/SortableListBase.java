/*
 * Sorts in natural order; lists with fewer than two elements are left untouched.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class SortableListBase extends p00 {
    public static void sortList(List list) {
        if (list.size() > 1) {
            Collections.sort(list);
        }
    }
}
