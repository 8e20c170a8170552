/*
 * Mutable singly linked cell pairing a value with its next LinkedEntry.
 */
package unnamed;

public final class Node {
    public LinkedEntry next;
    public Object value;
}
