/*
 * Reports an outcome: success without data, or fail with a code and message.
 */
package unnamed;

public interface OperationCallback {
    void success();
    void fail(int i, String str);
}
