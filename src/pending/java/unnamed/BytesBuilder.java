/*
 * Collects elements through the inherited append. build sets built and passes count and the
 * backing array to ImmutableList2.fromArray, and add returns this for chaining.
 */
package unnamed;

public final class BytesBuilder extends PointBuilder {
    public BytesBuilder(int capacity) {
        super(capacity);
    }

    public final DefaultValues2 build() {
        this.built = true;
        Object[] elements = this.elements;

        return ImmutableList2.fromArray(this.count, elements);
    }

    @Override
    public final PointBuilder add(Object element) {
        append(element);

        return this;
    }
}
