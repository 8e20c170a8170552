/*
 * Reads a whole asset from the context's asset manager into memory and decodes it as UTF-8; any
 * exception is logged on ContainerLog before the empty result.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a text asset; "" when it is missing or unreadable. */
public final class AssetReader {
    private AssetReader() {
    }

    public static String readAsset(Context context, String path) {
        // Try-with-resources closes the stream on both the normal path and the failing path.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once, after every read, so a multi-byte character split across two
            // 8192-byte reads still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            ContainerLog.channel.e("AssetReader", "read asset failed: " + path, e);
            return "";
        }
    }
}
