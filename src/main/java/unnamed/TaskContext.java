package unnamed;

/**
 * The context ResumeContinuation5 saves across a suspension; the first commit calls nothing on it.
 */
public interface TaskContext {
}
