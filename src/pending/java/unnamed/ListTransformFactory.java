/*
 * j() builds a keyframe animation over the superclass field b, choosing the class and mode by
 * type.
 */
package unnamed;

import java.util.List;

public final class ListTransformFactory extends BaseEffect {
    public final int type;

    public ListTransformFactory(int type, List transforms) {
        super(transforms, 0);
        this.type = type;
    }

    @Override
    public final BaseKeyframeAnimation2 j() {
        // Types 0 and 2 give IntKeyframeEvaluator with modes 0 and 1, and any type outside 0 to 5
        // gives mode 2. Types 1, 3 and 4 give TransformB with modes 0, 1 and 2, and type 5 gives
        // TransformC.
        switch (type) {
            case 0: return new IntKeyframeEvaluator(0, (List) b);
            case 1: return new TransformB(0, (List) b);
            case 2: return new IntKeyframeEvaluator(1, (List) b);
            case 3: return new TransformB(1, (List) b);
            case 4: return new TransformB(2, (List) b);
            case 5: return new TransformC((List) b);
            default: return new IntKeyframeEvaluator(2, (List) b);
        }
    }
}
