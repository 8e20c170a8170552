/*
 * Looks up three declared methods of the host's video media class by reflection and makes them
 * callable even though they are not public. Construction does all lookups at once.
 */
package unnamed;

import android.content.Context;

import java.lang.reflect.Method;

public final class VideoMediaReflector {
    public final Method cacheMethod;
    public final Method cacheStatusMethod;
    public final Method ensureCacheMethod;

    public VideoMediaReflector() {
        try {
            Class<?> cls = Class.forName("com.melritec.nsh.VideoMedia");
            Method ensureCache = cls.getDeclaredMethod("ensureCache", Context.class);
            // Needed because getDeclaredMethod also returns non-public methods, which would
            // otherwise fail when invoked.
            ensureCache.setAccessible(true);
            this.ensureCacheMethod = ensureCache;
            Method cache = cls.getDeclaredMethod("cache", new Class[0]);
            cache.setAccessible(true);
            this.cacheMethod = cache;
            Method cacheStatus = cls.getDeclaredMethod("cacheStatus", new Class[0]);
            cacheStatus.setAccessible(true);
            this.cacheStatusMethod = cacheStatus;
        } catch (Throwable th) {
            // Any lookup failure, such as a missing class or method, escapes the constructor
            // unchanged, even though the constructor declares no checked exceptions.
            throw rethrow(th);
        }
    }

    // Rethrows the throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable be thrown without the compiler requiring it
        // to be declared.
        throw (T) thrown;
    }
}
