package unnamed;

import android.graphics.Typeface;
import android.util.Log;

import java.util.HashSet;

/**
 * Typefaces the page components load from the app's assets once per process. A font that is not
 * there is reported once; the component then draws with a system face.
 */
public final class TypefaceCache {
    public static Typeface ratingsTypeface;
    private static final HashSet<String> reported = new HashSet<>();

    private TypefaceCache() {
    }

    public static synchronized void reportMissing(String font) {
        if (reported.add(font)) {
            Log.w("TypefaceCache", "font unavailable: " + font);
        }
    }
}
