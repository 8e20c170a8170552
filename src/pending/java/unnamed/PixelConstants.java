/*
 * Holds one shared key constant, decoded from a hex string when the class loads.
 */
package unnamed;

public abstract class PixelConstants {
    public static final ByteString DEFAULT_KEY = JobKey.decodeHex("000000ffff");
}
