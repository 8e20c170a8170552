/*
 * Holds one tile's layout data: the render source, bounds, index range, transform, style, clip and
 * z order. The constructor also builds a key and a counter list, one counter per entry of the tile
 * group.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class TileLayout {
    public final Rect bounds;
    public final AdSource clip;
    public final ArrayList counts;
    public final int endIndex;
    public int index;
    public final String key;
    public final RenderSource source;
    public final int startIndex;
    public final CallbackCompleter style;
    public final Matrix transform;
    public final int zOrder;

    public TileLayout(TileGroup group, RenderSource source, Rect bounds, int startIndex, int endIndex, Matrix transform, CallbackCompleter style, AdSource clip, int zOrder) {
        // index starts at -1 until something assigns a position.
        this.index = -1;
        this.zOrder = zOrder;
        this.source = source;
        this.endIndex = endIndex;
        this.startIndex = startIndex;
        this.bounds = bounds;
        this.transform = transform;
        this.style = style;
        // The key comes from the group's hashCode, so layouts built from the same group object
        // share it.
        this.key = String.valueOf(group.hashCode());
        this.counts = new ArrayList();
        // counts gets one 0 per group entry, so three entries give [0, 0, 0]. A null entries list
        // throws NullPointerException here.
        List list = group.entries;
        Objects.requireNonNull(list);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((DefaultConfigHolder) it.next()).getClass();
            this.counts.add(0);
        }
        this.clip = clip;
    }
}
