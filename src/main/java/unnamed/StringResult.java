package unnamed;

/** A bridge result that is a plain text. */
public final class StringResult implements CrossResult {
    public final String value;

    public StringResult(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
