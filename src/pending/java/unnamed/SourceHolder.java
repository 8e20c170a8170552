/*
 * AbstractTimeline subclass that only keeps the given RequestBody2 source in a final field.
 */
package unnamed;

public final class SourceHolder extends AbstractTimeline {
    public final RequestBody2 source;

    public SourceHolder(RequestBody2 source) {
        this.source = source;
    }
}
