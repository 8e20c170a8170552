/*
 * Single-method callback that receives a session config holder when an operation completes.
 */
package unnamed;

public interface Callback3 {

    void onComplete(SessionConfigHolder sessionConfigHolder);
}
