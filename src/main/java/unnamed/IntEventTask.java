/*
 * Captures a runtime, three ints and a text at construction, so that the runtime's int-triple
 * dispatch can run later on whatever thread executes the task.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/** Sends a three-int event with its payload to the runtime, on its worker. */
public final class IntEventTask implements Runnable {
    public final DirichletRuntime runtime;
    public final int first;
    public final int second;
    public final int third;
    public final String payload;

    public IntEventTask(DirichletRuntime runtime, int first, int second, int third, String payload) {
        this.runtime = runtime;
        this.first = first;
        this.second = second;
        this.third = third;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The values are passed through unchanged and in the same order as the constructor
        // received them.
        runtime.dispatchIntTripleEvent(first, second, third, payload);
    }
}
