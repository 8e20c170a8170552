/*
 * ListProvider that ignores its query parameters and returns a new, empty ArrayList on every call.
 */
package unnamed;

import java.util.ArrayList;

public final class EmptyListProvider implements ListProvider {
    @Override
    public final ArrayList createList(QueryParams queryParams) {
        return new ArrayList();
    }
}
