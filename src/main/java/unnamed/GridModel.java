/*
 * Read-only description of a grid that exposes column and row counts along with their lists.
 */
package unnamed;

import java.util.List;

public interface GridModel {
    int getColumnCount();

    List getColumns();

    int getRowCount();

    List getRows();
}
