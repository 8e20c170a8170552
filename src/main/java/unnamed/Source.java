package unnamed;

/**
 * What a SourceProvider supplies (getSource); the first commit calls nothing on it.
 */
public interface Source {
}
