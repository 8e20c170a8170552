/*
 * Receives a start notice and a series of events, each an int code with an object.
 */
package unnamed;

public interface ProgressListener {
    void onEvent(int i, Object obj);

    void onStart();
}
