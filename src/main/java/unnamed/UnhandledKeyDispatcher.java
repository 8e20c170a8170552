/*
 * Searches a view tree for the view that holds unhandled-key listeners, entering only views
 * recorded in viewSet. pendingListeners, sparseTags and rootRef are not read here.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.lite.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyDispatcher {
    public static final ArrayList pendingListeners = new ArrayList();
    public WeakHashMap viewSet;
    public SparseArray sparseTags;
    public WeakReference rootRef;

    /**
     * Depth-first search that visits children from last to first, so later-added siblings are
     * checked before earlier ones. Returns null when viewSet is null or the view is not in it.
     */
    public final View findUnhandledKeyTarget(View view) {
        WeakHashMap weakHashMap = this.viewSet;
        if (weakHashMap != null && weakHashMap.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                    View target = findUnhandledKeyTarget(viewGroup.getChildAt(childCount));
                    if (target != null) {
                        return target;
                    }
                }
            }
            // Checked only after no descendant matched, so a deeper view's listeners take
            // precedence over its ancestors'.
            ArrayList arrayList = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (arrayList != null) {
                int last = arrayList.size() - 1;
                if (last >= 0) {
                    // Any stored listener fails the cast to the expected listener type.
                    arrayList.get(last).getClass();
                    throw new ClassCastException();
                }
            }
        }
        return null;
    }
}
