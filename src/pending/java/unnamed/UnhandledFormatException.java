/*
 * Exception whose message is the given prefix, one space, then the frame's string form.
 */
package unnamed;

public final class UnhandledFormatException extends Exception {
    public UnhandledFormatException(Frame frame) {
        this("Unhandled input format:", frame);
    }

    public UnhandledFormatException(String message, Frame frame) {
        super(message + " " + frame);
    }
}
