/*
 * Pairs an integer type, handed to the base constructor, with a ParsableByteArray payload.
 */
package unnamed;

public final class TypedHolder extends TypedHolderBase {
    public final ParsableByteArray payload;

    public TypedHolder(int type, ParsableByteArray payload) {
        super(type);
        this.payload = payload;
    }
}
