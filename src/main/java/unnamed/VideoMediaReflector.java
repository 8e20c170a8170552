package unnamed;

import android.content.Context;

import java.lang.reflect.Method;

public final class VideoMediaReflector {
    public final Method cacheMethod;
    public final Method cacheStatusMethod;
    public final Method ensureCacheMethod;

    /**
     * All three methods are resolved once here. If any is missing, construction fails with the
     * original exception, so an instance always holds all three.
     */
    public VideoMediaReflector() {
        try {
            Class<?> cls = Class.forName("com.melritec.nsh.VideoMedia");
            Method declaredMethod = cls.getDeclaredMethod("ensureCache", Context.class);
            declaredMethod.setAccessible(true);
            this.ensureCacheMethod = declaredMethod;
            Method declaredMethod2 = cls.getDeclaredMethod("cache", new Class[0]);
            declaredMethod2.setAccessible(true);
            this.cacheMethod = declaredMethod2;
            Method declaredMethod3 = cls.getDeclaredMethod("cacheStatus", new Class[0]);
            declaredMethod3.setAccessible(true);
            this.cacheStatusMethod = declaredMethod3;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows the throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns; the return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
