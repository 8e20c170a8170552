/*
 * Implements four orderings in one Comparator, chosen by variant, with comparators holding the
 * data each one needs: key functions, a score function, a codec selector, or a target rectangle.
 */
package unnamed;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.util.Size;

import java.util.Comparator;
import kotlin.jvm.functions.Function1;

public final class OrderedComparator implements Comparator {
    /**
     * 0 expects a Function1 array, 1 a ScoreFunction, 2 a CodecSelector and any other value a
     * Rect; a mismatched payload fails with ClassCastException on the first compare.
     */
    public final int variant;
    public final Object comparators;

    public OrderedComparator(Object obj, int i) {
        this.variant = i;
        this.comparators = obj;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = this.variant;
        Object obj4 = this.comparators;
        switch (i) {
            case 0:
                Function1[] valueFunctionArr = (Function1[]) obj4;
                int length = valueFunctionArr.length;
                int i2 = 0;
                int i3 = 0;
                // Keys are compared in array order and the first non-zero result decides; an empty
                // array or all-equal keys yield 0.
                while (i2 < length) {
                    Function1 valueFunction = valueFunctionArr[i2];
                    int compareNullable = ResourceUtils2.compareNullable((Comparable) valueFunction.invoke(obj), (Comparable) valueFunction.invoke(obj2));
                    if (compareNullable != 0) {
                        return compareNullable;
                    }
                    i2++;
                    i3 = compareNullable;
                }
                return i3;
            case 1:
                ScoreFunction scoreFunction = (ScoreFunction) obj4;
                // Reversed subtraction sorts higher scores first: scores 3 and 7 give 7 - 3 = 4,
                // so obj goes after obj2.
                return scoreFunction.score(obj2) - scoreFunction.score(obj);
            case 2:
                // Preferred backend first, MediaCodec last, everything else in between.
                CodecSelector codecSelector = (CodecSelector) obj4;
                CodecCandidate candidate = (CodecCandidate) obj;
                CodecCandidate candidate2 = (CodecCandidate) obj2;
                codecSelector.getClass();
                Class cls = candidate.info.type;
                // Ranks are 0, 1 and 2, so a PreferredBackend candidate against a MediaCodec one
                // gives 0 - 2 = -2.
                int i4 = cls == MediaCodec.class ? 2 : cls == PreferredBackend.class ? 0 : 1;
                Class cls2 = candidate2.info.type;
                return i4 - (cls2 == MediaCodec.class ? 2 : cls2 == PreferredBackend.class ? 0 : 1);
            default:
                // Closest size to the rectangle first, by summed width and height difference.
                Size size = (Size) obj;
                Size size2 = (Size) obj2;
                Rect rect = (Rect) obj4;
                // For a 100x50 rect, a 110x50 size scores 10 and a 90x40 size scores 20, giving
                // -10, so the 110x50 size sorts first.
                return (Math.abs(size.getHeight() - rect.height()) + Math.abs(size.getWidth() - rect.width())) - (Math.abs(size2.getHeight() - rect.height()) + Math.abs(size2.getWidth() - rect.width()));
        }
    }
}
