package unnamed;

/**
 * The kind of timer a TimerFiredEvent reports; the first commit names no kind and calls nothing on
 * it.
 */
public interface TimerKind {
}
