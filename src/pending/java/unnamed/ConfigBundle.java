/*
 * Immutable holder that groups a MediaSourceBase, a BoundHandler and a MediaEventForwarder so they
 * can be passed as one object.
 */
package unnamed;

public final class ConfigBundle
{

    public final MediaSourceBase primary;

    public final BoundHandler secondary;

    public final MediaEventForwarder tertiary;

    public ConfigBundle(MediaSourceBase primary, BoundHandler secondary, MediaEventForwarder tertiary)
    {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
}
