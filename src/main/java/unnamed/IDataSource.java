package unnamed;

/**
 * The data source BaseSource implements; the first commit declares none of its members.
 */
public interface IDataSource {
}
