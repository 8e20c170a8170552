package unnamed;

/**
 * What a Provider2 supplies (getSource); the first commit calls nothing on it.
 */
public interface Source {
}
