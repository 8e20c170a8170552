package unnamed;

/** String building of the app's toString methods. */
public final class CasKind {

    private CasKind() {
    }

    /** Appends to the caller's builder, which keeps the added text. */
    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }
}
