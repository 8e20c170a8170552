package unnamed;

/**
 * Switch index of a CAS entry kind (CasCacheEntry.kind 1 asset, 2 JSON manifest, 3 binary
 * manifest, 4 package): 0 to 3 in that order, -1 for any other kind.
 */
public final class KindOrdinals {

    private KindOrdinals() {
    }

    public static int of(int kind) {
        return kind >= 1 && kind <= 4 ? kind - 1 : -1;
    }
}
