/*
 * Holds a View, a string-keyed map of values captured for it, and a list of targets. Equality and
 * hashing use the view's identity and the map, not the targets.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public final class ViewValues {
    public final ArrayList<Object> targets = new ArrayList<>();
    public final HashMap<String, Object> values = new HashMap<>();
    public final View view;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ViewValues) {
            ViewValues ui = (ViewValues) obj;
            // Views are compared by reference, so two records for equal but distinct views differ.
            return this.view == ui.view && this.values.equals(ui.values);
        }
        return false;
    }

    public ViewValues(View view) {
        this.view = view;
    }

    @Override
    public int hashCode() {
        // A null view makes this throw, and toString fails with it since it calls hashCode.
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }

    @Override
    public String toString() {
        String str = ("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n") + "    view = " + this.view + "\n";
        String str2 = str + "    values:";
        for (String str3 : this.values.keySet()) {
            str2 = str2 + "    " + str3 + ": " + this.values.get(str3) + "\n";
        }
        return str2;
    }
}
