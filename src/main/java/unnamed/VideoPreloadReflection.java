/*
 * Looks up NshView's public setVideoPreloadSource(String) once, by reflection, when this class
 * initializes. Callers can then check the cached Method for null before invoking it.
 */
package unnamed;

import com.melritec.nsh.NshView;

import java.lang.reflect.Method;

public abstract class VideoPreloadReflection {
    // Null when NshView does not provide setVideoPreloadSource.
    public static final Method setVideoPreloadSourceMethod;

    static {
        Method method = null;
        try {
            method = NshView.class.getMethod("setVideoPreloadSource", String.class);
        } catch (NoSuchMethodException ignored) {
        }
        setVideoPreloadSourceMethod = method;
    }
}
