/*
 * Mutable extras map that starts as a copy of another instance's entries, or of
 * ExtrasDefaults.EMPTY by default; later puts leave the source unchanged.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Extras extends LinkedMapBase {
    public Extras() {
        this(ExtrasDefaults.EMPTY);
    }

    public final void put(Key key, Object obj) {
        this.entries.put(key, obj);
    }

    public Extras(LinkedMapBase linkedMapBase) {
        Intrinsics.checkNotNullParameter(linkedMapBase, "initialExtras");
        this.entries.putAll(linkedMapBase.entries);
    }
}
