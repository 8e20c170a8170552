/*
 * Interface with the same data-access signatures as Android's ContentProvider, each call addressed
 * by a content Uri; delete and update return an int.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface ContentProviderApi {

    int delete(Uri uri, String selection, String[] selectionArgs);

    String getType(Uri uri);

    Uri insert(Uri uri, ContentValues values);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
