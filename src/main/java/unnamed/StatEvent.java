/*
 * Immutable record of a category, label and value. Only category is checked for null; label and
 * value may be null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class StatEvent {
    public final String category;
    public final String label;
    public final String value;

    public StatEvent(String category, String label, String value) {
        Intrinsics.checkNotNullParameter(category, "category");
        this.category = category;
        this.label = label;
        this.value = value;
    }
}
