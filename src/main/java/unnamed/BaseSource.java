package unnamed;

/**
 * Base class for {@link IDataSource} implementations.
 */
public abstract class BaseSource implements IDataSource {
}
