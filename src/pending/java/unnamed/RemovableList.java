/*
 * Lets a subclass back an AbstractList by supplying only count and removeAt; the final size and
 * remove(int) delegate to them, and element access is left to get.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class RemovableList extends AbstractList
    implements List, IndexedCollection
{

    public RemovableList()
    {
    }

    @Override
    public final Object remove(int i)
    {
        return removeAt(i);
    }

    @Override
    public final int size()
    {
        return count();
    }

    public abstract int count();

    public abstract Object removeAt(int index);

    /**
     * The int argument is not used.
     */
    public RemovableList(int i)
    {
    }
}
