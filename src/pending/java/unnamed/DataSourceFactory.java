/*
 * Interface whose one method returns a DataSource on each call.
 */
package unnamed;

public interface DataSourceFactory {

	DataSource createDataSource();

}
