/*
 * Marker interface that adds no members of its own to SuspendBlock.
 */
package unnamed;

public interface ImageFormatHandler extends SuspendBlock {}
