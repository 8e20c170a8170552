/*
 * Callback that acts on one ItemRecord and returns a boolean.
 */
package unnamed;

public interface ItemInvoker {

    boolean invokeItem(ItemRecord item);

}
