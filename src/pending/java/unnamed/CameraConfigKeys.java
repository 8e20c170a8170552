/*
 * Declares two camera options keyed by string names, typed String and Class, each built with a
 * null third argument.
 */
package unnamed;

public interface CameraConfigKeys extends ConfigSource {
    CameraOption TARGET_NAME = new CameraOption("camerax.core.target.name", String.class, null);
    CameraOption TARGET_CLASS = new CameraOption("camerax.core.target.class", Class.class, null);
}
