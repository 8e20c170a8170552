/*
 * Callback with a single no-argument error hook; it receives no details about the error.
 */
package unnamed;

public interface ErrorListener {
    void onError();
}
