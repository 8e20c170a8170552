/*
 * Animates a point whose two coordinates come from two separately keyframed suppliers. createValue
 * builds one float animation from each supplier and joins them in a SplitPointAnimation. A
 * combined keyframe list is not supported.
 */
package unnamed;

import java.util.List;

public final class AnimatableSplitDimensionPathValue implements AnimatableValue {
    public final ListBackedSupplier first;
    public final ListBackedSupplier second;

    public AnimatableSplitDimensionPathValue(ListBackedSupplier listBackedSupplier, ListBackedSupplier listBackedSupplier2) {
        this.first = listBackedSupplier;
        this.second = listBackedSupplier2;
    }

    @Override // unnamed.AnimatableValue
    public final BaseKeyframeAnimation2 createValue() {
        // Each supplier's createValue must return a FloatKeyframeAnimation, or the cast throws
        // ClassCastException.
        return new SplitPointAnimation((FloatKeyframeAnimation) this.first.createValue(), (FloatKeyframeAnimation) this.second.createValue());
    }

    @Override // unnamed.AnimatableValue
    public final List getKeyframes() {
        // Two independent halves have no single keyframe list, so callers must go through
        // createValue.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override // unnamed.AnimatableValue
    public final boolean isAnimated() {
        // Reports animated only when both halves are; one animated half alone gives false.
        return this.first.isAnimated() && this.second.isAnimated();
    }
}
