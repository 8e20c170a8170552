/*
 * Tree node that keeps child leaf atoms and child container atoms in two separate lists, along
 * with the timestamp given at construction. Lookups scan the matching list by type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContainerAtom extends Atom {
    public final ArrayList containers;
    public final ArrayList leaves;
    public final long timestamp;

    public ContainerAtom(int i, long j) {
        super(i);
        this.timestamp = j;
        this.leaves = new ArrayList();
        this.containers = new ArrayList();
    }

    /**
     * Linear scan that returns the first child container whose type equals i, or null. A later
     * child with the same type is never returned.
     */
    public final ContainerAtom findContainer(int i) {
        ArrayList arrayList = this.containers;
        int size = arrayList.size();
        for (int i2 = 0; i2 < size; i2++) {
            ContainerAtom containerAtom = (ContainerAtom) arrayList.get(i2);
            if (containerAtom.type == i) {
                return containerAtom;
            }
        }
        return null;
    }

    /**
     * Applies the same first-match rule as findContainer, over the leaf list.
     */
    public final LeafAtom findLeaf(int i) {
        ArrayList arrayList = this.leaves;
        int size = arrayList.size();
        for (int i2 = 0; i2 < size; i2++) {
            LeafAtom leafAtom = (LeafAtom) arrayList.get(i2);
            if (leafAtom.type == i) {
                return leafAtom;
            }
        }
        return null;
    }

    /**
     * Prints the readable type name followed by both child lists, each element through its own
     * toString.
     */
    public final String toString() {
        return Atom.typeToString(this.type) + " leaves: " + Arrays.toString(this.leaves.toArray()) + " containers: " + Arrays.toString(this.containers.toArray());
    }
}
