/*
 * Final, concrete subclass of AbstractTimeline that adds no members of its own.
 */
package unnamed;

public final class EmptyPdSubclass extends AbstractTimeline {
}
