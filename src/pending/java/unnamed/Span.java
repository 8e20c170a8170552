/*
 * Keeps the ordered views of one span of a StaggeredGridLayoutManager and caches its start and end
 * lines lazily, with Integer.MIN_VALUE meaning not cached. getStartLine and getEndLine fill the
 * caches from the first and last view through the manager's q, and only clear resets them here.
 * The visibility and focus searches walk the view list forward or backward depending on the
 * manager's v flag.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public final class Span {
    public final ArrayList views;
    public int cachedStart = Integer.MIN_VALUE;
    public int cachedEnd = Integer.MIN_VALUE;
    public int deletedSize = 0;
    public final int index;
    public final StaggeredGridLayoutManager layoutManager;

    public Span(StaggeredGridLayoutManager staggeredGridLayoutManager, int i) {
        this.layoutManager = staggeredGridLayoutManager;
        this.views = new ArrayList();
        this.index = i;
    }

    /**
     * Stores in cachedEnd the q.b value of the view that ListUtils.fromEnd(1, views) returns. The
     * list must not be empty, which getEndLine checks before calling this.
     */
    public final void cacheEnd() {
        View view = (View) ListUtils.fromEnd(1, this.views);
        SpanLayoutParams layoutParams = (SpanLayoutParams) view.getLayoutParams();
        this.cachedEnd = this.layoutManager.q.b(view);
        // Throws a NullPointerException if the view has no layout params.
        layoutParams.getClass();
    }

    /**
     * Resets both caches to the MIN_VALUE sentinel, so the next getStartLine or getEndLine call
     * recomputes them.
     */
    public final void clear() {
        this.views.clear();
        this.cachedStart = Integer.MIN_VALUE;
        this.cachedEnd = Integer.MIN_VALUE;
        this.deletedSize = 0;
    }

    public final int findFirstVisiblePosition() {
        int size;
        int i;
        // With v set, the scan runs from the last view down to index 0. Otherwise it runs from 0
        // upward.
        if (this.layoutManager.v) {
            size = this.views.size() - 1;
            i = -1;
        } else {
            size = 0;
            i = this.views.size();
        }
        return findOneFullyVisiblePosition(size, i);
    }

    public final int findLastVisiblePosition() {
        int i;
        int i2;
        if (this.layoutManager.v) {
            i = this.views.size();
            i2 = 0;
        } else {
            i = -1;
            i2 = this.views.size() - 1;
        }
        return findOneFullyVisiblePosition(i2, i);
    }

    /**
     * Steps from index i toward i2, with i2 excluded. It returns e.C of the first view whose
     * q.e..q.b range overlaps q.j..q.g but reaches past either end. With bounds 0..100, a view at
     * -20..50 is returned and a view at 10..90 is skipped. If no view qualifies, it returns -1.
     */
    public final int findOneFullyVisiblePosition(int i, int i2) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = this.layoutManager;
        int j2 = staggeredGridLayoutManager.q.j();
        int g = staggeredGridLayoutManager.q.g();
        int i3 = i2 > i ? 1 : -1;
        while (i != i2) {
            View view = (View) this.views.get(i);
            int e = this.layoutManager.q.e(view);
            int b = this.layoutManager.q.b(view);
            boolean z = false;
            boolean z2 = e <= g;
            if (b >= j2) {
                z = true;
            }
            if (z2 && z && (e < j2 || b > g)) {
                return androidx.recyclerview.widget.e.C(view);
            }
            i += i3;
        }
        return -1;
    }

    /**
     * When i2 is not -1, scans backward from the last view, otherwise forward from the first. It
     * stops at the first view that has no focusable or whose e.C value lies on the far side of i
     * for the v flag, and returns the view scanned just before that one. If the first view scanned
     * stops the search, it returns null.
     */
    public final View findFocusableChild(int i, int i2) {
        View view;
        View view2 = null;
        StaggeredGridLayoutManager staggeredGridLayoutManager = this.layoutManager;
        if (i2 != -1) {
            int size = this.views.size() - 1;
            while (size >= 0) {
                view = (View) this.views.get(size);
                if ((staggeredGridLayoutManager.v && androidx.recyclerview.widget.e.C(view) >= i) || ((!staggeredGridLayoutManager.v && androidx.recyclerview.widget.e.C(view) <= i) || !view.hasFocusable())) {
                    break;
                }
                size--;
                view2 = view;
            }
        } else {
            int size2 = this.views.size();
            int i3 = 0;
            while (i3 < size2) {
                view = (View) this.views.get(i3);
                if ((staggeredGridLayoutManager.v && androidx.recyclerview.widget.e.C(view) <= i) || ((!staggeredGridLayoutManager.v && androidx.recyclerview.widget.e.C(view) >= i) || !view.hasFocusable())) {
                    break;
                }
                i3++;
                view2 = view;
            }
        }
        return view2;
    }

    /**
     * Returns cachedEnd if it is set, the caller's fallback i for an empty span, and otherwise
     * computes the value and caches it.
     */
    public final int getEndLine(int i) {
        int i2 = this.cachedEnd;
        if (i2 != Integer.MIN_VALUE) {
            return i2;
        }
        if (this.views.size() == 0) {
            return i;
        }
        cacheEnd();
        return this.cachedEnd;
    }

    public final int getStartLine(int i) {
        int i2 = this.cachedStart;
        if (i2 != Integer.MIN_VALUE) {
            return i2;
        }
        if (this.views.size() == 0) {
            return i;
        }
        View view = (View) this.views.get(0);
        SpanLayoutParams layoutParams = (SpanLayoutParams) view.getLayoutParams();
        // cachedStart is q.e of the first view and stays cached until clear is called.
        this.cachedStart = this.layoutManager.q.e(view);
        layoutParams.getClass();
        return this.cachedStart;
    }
}
