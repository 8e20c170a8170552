/*
 * Checked exception pairing a message and IllegalArgumentException cause with a numeric code
 * field.
 */
package unnamed;

public final class AdLoadException extends Exception {
    public final int code;

    public AdLoadException(String message, int code, IllegalArgumentException cause) {
        super(message, cause);
        this.code = code;
    }
}
