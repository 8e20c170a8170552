/*
 * Abstract type that adds no members of its own to MediaUtils.
 */
package unnamed;

public abstract class AbstractBaseTask extends MediaUtils {}
