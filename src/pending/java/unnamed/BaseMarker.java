/*
 * Abstract base for Tag implementations that adds no members of its own.
 */
package unnamed;

public abstract class BaseMarker implements Tag {}
