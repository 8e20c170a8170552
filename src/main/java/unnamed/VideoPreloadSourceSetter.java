/*
 * Consumer that passes a String to setVideoPreloadSource, looked up by reflection, on a fixed
 * NshView; every failure is rethrown wrapped in WrappedException.
 */
package unnamed;

import com.melritec.nsh.NshView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

public final class VideoPreloadSourceSetter implements Consumer {
    public final NshView view;

    public VideoPreloadSourceSetter(NshView nshView) {
        this.view = nshView;
    }

    @Override
    public final void accept(Object obj) {
        NshView nshView = this.view;
        String url = (String) obj;
        Method method = VideoPreloadReflection.setVideoPreloadSourceMethod;
        // While the method is unresolved the static stays null, so each call fails at once with a
        // wrapped NoSuchMethodException.
        if (method == null) {
            throw new WrappedException(new NoSuchMethodException("setVideoPreloadSource"));
        }
        try {
            method.invoke(nshView, url);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new WrappedException(e);
        }
    }
}
