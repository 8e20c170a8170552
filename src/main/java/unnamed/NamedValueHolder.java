/*
 * Exception type that only passes its message string to TextException.
 */
package unnamed;

public final class NamedValueHolder extends TextException {
    public NamedValueHolder(String str) {
        super(str);
    }
}
