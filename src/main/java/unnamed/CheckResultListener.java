/*
 * Callback that receives one Checks result per onEvent call.
 */
package unnamed;

public interface CheckResultListener {
    void onEvent(Checks result);
}
