/*
 * Declares the cursor operations a filter needs to read, swap and requery cursor data.
 */
package unnamed;

import android.database.Cursor;

public interface CursorFilterClient {
    void changeCursor(Cursor c);

    CharSequence convertToString(Cursor c);

    Cursor getCursor();

    Cursor runQueryOnBackgroundThread(CharSequence constraint);
}
