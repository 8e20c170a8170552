/*
 * Singleton timeline type that adds no behaviour of its own.
 */
package unnamed;

public final class EmptyTimeline2 extends AbstractTimeline {

    public static final EmptyTimeline2 INSTANCE = new EmptyTimeline2();

}
