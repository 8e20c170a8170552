/*
 * A tree node that can return a child or a peer node by index.
 */
package unnamed;

public interface TreeNodeSelector extends TreeNode {
   TreeNode childAt(int index);

   TreeNode peerAt(int index);
}
