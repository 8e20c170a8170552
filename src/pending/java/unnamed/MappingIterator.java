/*
 * Iterator over a TransformingList whose transform runs each element from the wrapped ListIterator
 * through the list's mapper, reading mapper again at every call.
 */
package unnamed;

import java.util.ListIterator;

public final class MappingIterator extends TransformingIteratorBase {
    public final TransformingList transformingList;

    public MappingIterator(TransformingList transformingList, ListIterator iterator) {
        super(iterator);
        this.transformingList = transformingList;
    }

    @Override
    public final Object transform(Object element) {
        return this.transformingList.mapper.applyFunction(element);
    }
}
