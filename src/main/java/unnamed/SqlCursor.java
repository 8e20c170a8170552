/*
 * Declares a cursor over SQL results: binding indexed parameters, stepping rows with moveToNext,
 * reading typed columns, resetting and closing.
 */
package unnamed;

public interface SqlCursor extends AutoCloseable {
    void bindLong(int index, long value);

    void bindNull(int index);

    int getColumnCount();

    String getColumnName(int index);

    long getLong(int index);

    boolean moveToNext();

    boolean isNull(int index);

    void bindString(int index, String value);

    void reset();

    String getString(int index);
}
