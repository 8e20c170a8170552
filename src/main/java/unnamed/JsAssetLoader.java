/*
 * Reads JavaScript text from the app's assets as UTF-8 and memoizes it per asset path in a
 * process-wide map. A cache hit returns at once. A miss opens the asset, reads it whole, caches
 * non-empty text and returns it. Any IOException or other Exception is logged and yields an empty
 * string, which is not cached, so the next call tries again.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class JsAssetLoader {
    /**
     * Maps asset path to script text and is shared by all threads. Two threads missing on the same
     * path may both read the asset, and putIfAbsent keeps whichever text was stored first.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    public static String loadScript(Context context, String assetPath) {
        AppLog logger = AppLog.logger;
        Intrinsics.checkNotNullParameter(context, "context");
        ConcurrentHashMap concurrentHashMap = cache;
        String cached = (String) concurrentHashMap.get(assetPath);
        if (cached != null) {
            return cached;
        }
        try {
            InputStream stream = context.getAssets().open(assetPath);
            Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
            Charset charset = Charsets.UTF_8;
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset), 8192);
            String script;
            try {
                script = TextStreamsKt.readText(reader);
            } catch (Throwable th) {
                BridgeUtils.closeFinally(reader, th);
                throw th;
            }
            reader.close();
            // Empty text is returned but not cached, so an empty asset is read again on every
            // call.
            if (script.length() > 0) {
                concurrentHashMap.putIfAbsent(assetPath, script);
            }
            logger.d("JSHelper", "Successfully loaded JavaScript file: " + assetPath + " (" + script.length() + " chars)");
            return script;
        } catch (IOException e) {
            logger.e("JSHelper", "Failed to load JavaScript file: ".concat(assetPath), e);
            return "";
        } catch (Exception e) {
            logger.e("JSHelper", "Unexpected error loading JavaScript file: ".concat(assetPath), e);
            return "";
        }
    }
}
