/*
 * Delivers results identified by a long id to callbacks, and supports clearing.
 */
package unnamed;

public interface ResultDispatcher {
   void deliver(long id, ResultCallback callback);

   void clear();
}
