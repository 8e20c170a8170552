/*
 * Exception used as a control-flow signal, not an error report; the three shared constants can be
 * thrown repeatedly because they record no stack trace.
 */
package unnamed;

public final class IterationSignal extends Exception {

    public static final IterationSignal END = new IterationSignal("end");
    public static final IterationSignal INVALID = new IterationSignal("invalid");
    public static final IterationSignal EXHAUSTED = new IterationSignal("exhausted");

    // Stack-less, non-suppressible signal used for control flow.
    public IterationSignal(String msg) {
        super(msg, null, false, false);
    }
}
