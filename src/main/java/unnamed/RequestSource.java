package unnamed;

/**
 * The resource provider a request holder keeps as its source (AbstractSourceHolder and its
 * subclasses DefaultRequest and SceTaskAdapter). The first commit names it only as that parameter
 * type and calls nothing on it.
 */
public interface RequestSource {
}
