package unnamed;

/**
 * The item a PrioritizedItem orders by its priority; the first commit calls nothing on it.
 */
public interface ScheduledEntry {
}
