/*
 * Marker subtype of ClickTarget that declares no members of its own.
 */
package unnamed;

public interface PlaybackMarker extends ClickTarget {
}
