/*
 * An empty abstract subclass of RoomKt, adding no members.
 */
package unnamed;

public abstract class AbstractStubBase extends RoomKt {
}
