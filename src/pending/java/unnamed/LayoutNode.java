/*
 * Anchor node for one edge of its owner. A node can attach to a parent node, and the parent keeps
 * a lazily created set of attached children; attach and detach maintain both sides of that link.
 * detach also resets this node's children reference, offsets and size. getOffset and getSize
 * report values that depend on the owners' Z fields and on whether setSize has run. updateChildren
 * passes each child's owner to ShapeParser.collectDependents, and hasUnresolvedChild asks whether
 * any child's related node on its owner is attached.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class LayoutNode {
    public final m40 owner;
    public final int edge;
    public SortItem measurer;
    public LayoutNode parent;
    public HashSet children = null;
    public int offset = 0;
    /**
     * A value of -1 means no alternate offset. getOffset uses this value only when it is at least
     * 0 and the parent's owner has Z equal to 8.
     */
    public int anchorOffset = -1;
    public int size = 0;
    public boolean hasSize = false;

    public LayoutNode(m40 owner, int edge) {
        this.owner = owner;
        this.edge = edge;
    }

    /**
     * A null node detaches instead. A margin of zero or less stores offset 0: a margin of -4 gives
     * 0, while 6 gives 6. targetMargin is stored unchanged as the alternate offset.
     */
    public final void attach(LayoutNode node, int margin, int targetMargin) {
        if (node == null) detach();
        else {
            parent = node;
            // The set is created on first attach, and the HashSet ignores a repeated add of the
            // same node.
            if (parent.children == null) parent.children = new HashSet();
            HashSet hashSet = parent.children;
            if (hashSet != null) hashSet.add(this);
            if (margin > 0) offset = margin;
            else offset = 0;
            anchorOffset = targetMargin;
        }
    }

    public final void updateChildren(int padding, DependencyGroup pass, ArrayList changedWidgets) {
        HashSet hashSet = children;
        if (hashSet != null) {
            Iterator it = hashSet.iterator();
            while (it.hasNext()) ShapeParser.collectDependents(((LayoutNode) it.next()).owner, padding, changedWidgets, pass);
        }
    }

    public final int getSize() {
        // Returns 0 until setSize marks the size as known; detach clears that mark again.
        if (!hasSize) return 0;
        return size;
    }

    public final int getOffset() {
        // If the owner's Z is 8, the result is forced to 0. Otherwise the alternate offset wins
        // only when it is at least 0, a parent exists, and the parent's owner has Z equal to 8.
        // For example, offset 10 and anchorOffset 4 under such a parent give 4.
        if (owner.Z == 8) return 0;
        else if (anchorOffset <= -1 || parent == null || parent.owner.Z != 8) return offset;
        else return anchorOffset;
    }

    public final boolean hasUnresolvedChild() {
        HashSet hashSet = children;
        if (hashSet != null) {
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                LayoutNode node = (LayoutNode) it.next();
                m40 widget = node.owner;
                int edge = node.edge;
                LayoutNode opposite;
                // The edge is decremented before the switch. Values 1 to 4 pick the owner's D, E,
                // B or C node, and any value outside 0 to 8 throws an AssertionError that
                // describes the edge.
                switch (MiscUtils.checkedDecrement(edge)) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        opposite = null;
                        break;
                    case 1:
                        opposite = widget.D;
                        break;
                    case 2:
                        opposite = widget.E;
                        break;
                    case 3:
                        opposite = widget.B;
                        break;
                    case 4:
                        opposite = widget.C;
                        break;
                    default:
                        throw new AssertionError(CommonUtils.describeGravity(edge));
                }
                if (opposite.hasParent()) return true;
            }
        }
        return false;
    }

    public final boolean hasParent() {
        return parent != null;
    }

    public final void detach() {
        LayoutNode node = parent;
        if (node != null) {
            HashSet hashSet = node.children;
            if (hashSet != null) {
                hashSet.remove(this);
                // An emptied set is dropped, so a parent with no children holds null rather than
                // an empty set.
                if (parent.children.size() == 0) parent.children = null;
            }
        }
        // Clears only this node's reference to its children; the children's own parent fields are
        // left untouched.
        children = null;
        parent = null;
        offset = 0;
        anchorOffset = -1;
        hasSize = false;
        size = 0;
    }

    public final void ensureMeasurer() {
        SortItem measurer = this.measurer;
        // Reuses an existing measurer by resetting it rather than allocating a new one.
        if (measurer == null) this.measurer = new SortItem(1);
        else measurer.reset();
    }

    public final void setSize(int size) {
        this.size = size;
        hasSize = true;
    }

    @Override
    public final String toString() {
        // The format is the owner's a0 value, a colon, and then the edge as described by
        // CommonUtils.describeGravity.
        return owner.a0 + ":" + CommonUtils.describeGravity(edge);
    }
}
