/*
 * Forwards list-change events to every registered observer, casting each to w03 and calling the
 * one w03 method that matches the event kind: change, change with payload, range insert, range
 * remove or invalidation.
 */
package unnamed;

import android.database.Observable;

public final class ObserverNotifier extends Observable
{

    public final boolean hasAnyObservers()
    {
        return !mObservers.isEmpty();
    }

    public final void notifyChanged()
    {
        // Walking from the last index keeps the loop correct if an observer unregisters itself
        // during its callback, since removal only shifts later indices.
        for(int i = mObservers.size() - 1; i >= 0; i--) {
            ((w03)mObservers.get(i)).a();
        }
    }

    public final void notifyItemRangeChanged(int i, int j)
    {
        for(int k = mObservers.size() - 1; k >= 0; k--) {
            ((w03)mObservers.get(k)).d(i, j);
        }
    }

    public final void notifyItemRangeChangedWithPayload(int i, int j, Object obj)
    {
        for(int k = mObservers.size() - 1; k >= 0; k--) {
            ((w03)mObservers.get(k)).b(i, j, obj);
        }
    }

    public final void notifyItemRangeInserted(int i, int j)
    {
        for(int k = mObservers.size() - 1; k >= 0; k--) {
            ((w03)mObservers.get(k)).c(i, j);
        }
    }

    public final void notifyItemRangeRemoved(int i, int j)
    {
        for(int k = mObservers.size() - 1; k >= 0; k--) {
            ((w03)mObservers.get(k)).e(i, j);
        }
    }

    public final void notifyInvalidated()
    {
        for(int i = mObservers.size() - 1; i >= 0; i--) {
            ((w03)mObservers.get(i)).f();
        }
    }
}
