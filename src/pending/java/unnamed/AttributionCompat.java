/*
 * Static wrappers around Context attribution-tag methods and EditorInfo's initial
 * surrounding-subtext setter, giving callers one place to reach these platform APIs.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

public abstract class AttributionCompat {

    public static Context withAttributionTag(Context context, String attributionTag) {
        return context.createAttributionContext(attributionTag);
    }

    public static String getAttributionTag(Context context) {
        return context.getAttributionTag();
    }

    public static void setSurroundingSubText(EditorInfo editorInfo, CharSequence subText) {
        // The offset 0 declares that subText starts at the beginning of the editor's full text.
        editorInfo.setInitialSurroundingSubText(subText, 0);
    }
}
