package unnamed;

/**
 * The options handed with a request's source to AbstractSourceHolder (which does not keep them);
 * the first commit names the type only as that parameter.
 */
public interface RequestOptions {
}
