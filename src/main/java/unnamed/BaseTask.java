package unnamed;

/**
 * The base of EmptyTask; the first commit gives it no members.
 */
public abstract class BaseTask {
}
