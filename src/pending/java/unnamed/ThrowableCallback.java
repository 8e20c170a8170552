/*
 * Callback6 extension with one extra method that receives a Throwable.
 */
package unnamed;

public interface ThrowableCallback extends Callback6 {
    void onError(Throwable throwable);
}
