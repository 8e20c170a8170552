package unnamed;

/**
 * What a Provider provides; the first commit calls nothing on it.
 */
public interface ProvidedInstance {
}
