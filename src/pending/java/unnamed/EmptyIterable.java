/*
 * Stateless empty tree node and selector: a child or peer lookup at any index returns the same
 * singleton, and iteration yields no elements.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterable implements TreeNode, TreeNodeSelector {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public final TreeNode childAt(int i) {
        return INSTANCE;
    }

    @Override
    public final TreeNode peerAt(int i) {
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }
}
