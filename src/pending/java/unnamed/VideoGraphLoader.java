/*
 * Loads a media3 video graph factory class by name, builds it through reflection with the held
 * ComponentRegistrar, and then calls initialize on the result.
 */
package unnamed;

import java.lang.reflect.Constructor;

public final class VideoGraphLoader {

    public final ComponentRegistrar holder;

    public VideoGraphLoader() {
        holder = new ComponentRegistrar();
    }

    public final void initialize() {
        VideoGraphLoader loader;
        try {
            Class factoryClass = Class.forName("androidx.media3.effect.SingleInputVideoGraph$Factory");
            // Looks up the public constructor that takes a FrameProcessorFactory; holder is passed
            // as that argument.
            Constructor constructor = factoryClass.getConstructor(FrameProcessorFactory.class);
            loader = (VideoGraphLoader) constructor.newInstance(holder);
        } catch (Exception e) {
            // Any reflection failure, such as the class not being on the classpath, is rethrown as
            // an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        loader.initialize();
    }
}
