/*
 * Adds nothing to LayoutVariantDispatcher; its constructor only forwards the adapter.
 */
package unnamed;

public final class LifecycleBoundHolder extends LayoutVariantDispatcher {
    public LifecycleBoundHolder(LayoutAdapter adapter) {
        super(adapter);
    }
}
