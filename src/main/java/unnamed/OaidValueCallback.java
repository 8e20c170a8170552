/*
 * Callback that receives a single string result through onResult.
 */
package unnamed;

public interface OaidValueCallback {
    void onResult(String str);
}
