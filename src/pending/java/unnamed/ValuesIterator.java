/*
 * Turns an iterator of map entries into one over their values by casting each element to
 * Map.Entry.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ValuesIterator extends TransformIterator {
    public ValuesIterator(Iterator backingIterator) {
        super(backingIterator);
    }

    @Override
    public final Object transform(Object from) {
        return ((Map.Entry) from).getValue();
    }
}
