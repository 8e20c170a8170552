/*
 * ParseFailure built from a message alone, passing null, false and 1 for the other constructor
 * arguments.
 */
package unnamed;

public final class NamedSourceWrapper extends ParseFailure {
    public NamedSourceWrapper(String str) {
        super(str, null, false, 1);
    }
}
