/*
 * Abstract matcher that tests a SlotAllocator and returns its handlers.
 */
package unnamed;

public abstract class RequestFilter {
    public abstract boolean matches(SlotAllocator slotAllocator);

    public abstract FilterHandler[] findHandlers(SlotAllocator slotAllocator);
}
