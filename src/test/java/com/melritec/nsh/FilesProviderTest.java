/*
 * Checks the file provider under Robolectric. A file inside the app's files directory gets a
 * content URI that reads back its bytes, type, name and size but refuses writes. A file outside
 * the sandbox gets no URI, and a hand-built path with .. segments is refused.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FilesProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Missing parent directories are created first, so callers can name a nested folder under the
     * files directory.
     */
    private File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void servesAnAppFileReadOnlyThroughTheManifestAuthority() throws Exception {
        File file = write(new File(context.getFilesDir(), "nsh"), "Shot.PNG", "picture");
        Uri uri = FilesProvider.uriFor(context, file);
        assertEquals("com.taptap.lite.files", uri.getAuthority());

        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals("picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The uppercase .PNG extension still maps to image/png.
        assertEquals("image/png", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Shot.PNG", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 7 is the byte count of "picture" in UTF-8.
            assertEquals(7L, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Opening for output fails with FileNotFoundException, so the file is served read-only.
        assertThrows(FileNotFoundException.class, () -> resolver.openOutputStream(uri));
    }

    @Test
    public void refusesFilesOutsideTheSandboxAndEscapesThroughDotDot() throws Exception {
        // Two parents up from the files directory lies outside the app's data directory, so uriFor
        // returns null.
        File outside = write(context.getFilesDir().getParentFile().getParentFile(), "secret.txt", "no");
        assertNull(FilesProvider.uriFor(context, outside));

        // Built by hand because uriFor refuses this file; the path climbs out of the files
        // directory with .. segments. Reading must fail with FileNotFoundException, and query must
        // throw SecurityException.
        Uri escape = new Uri.Builder().scheme("content").authority("com.taptap.lite.files")
                .appendPath(new File(context.getFilesDir(), "../../secret.txt").getPath()).build();
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(escape));
        assertThrows(SecurityException.class, () -> resolver.query(escape, null, null, null, null));
    }
}
