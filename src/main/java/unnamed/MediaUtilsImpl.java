/*
 * A concrete MediaUtils subclass that adds nothing and only inherits behaviour.
 */
package unnamed;

public final class MediaUtilsImpl extends MediaUtils {

}
