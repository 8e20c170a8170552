package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Column lookups of the generated database code, the status bar height and main-thread checks.
 */
public final class ShapeParser {

    private ShapeParser() {
    }

    /** The index of the named column of the statement's result, or -1; a quoted name (`name`) matches too. */
    public static int columnIndex(SqlCursor statement, String name) {
        int count = statement.getColumnCount();
        String quoted = "`" + name + "`";
        for (int i = 0; i < count; i++) {
            String column = statement.getColumnName(i);
            if (name.equals(column) || quoted.equals(column)) {
                return i;
            }
        }
        return -1;
    }

    /** As columnIndex, but a column the query does not return is an error of the generated code. */
    public static int getColumnIndexOrThrow(SqlCursor statement, String name) {
        int index = columnIndex(statement, name);
        if (index >= 0) {
            return index;
        }
        List<String> columns = new ArrayList<>();
        int count = statement.getColumnCount();
        for (int i = 0; i < count; i++) {
            columns.add(statement.getColumnName(i));
        }
        throw new IllegalArgumentException("Column '" + name + "' does not exist. Available columns: " + columns);
    }

    /** The system's status bar height in pixels, 0 where the system does not name one. */
    @SuppressLint("InternalInsetResource")
    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
