/*
 * Immutable pair of a timeout in milliseconds and an enabled flag, with UNSET as a shared disabled
 * default.
 */
package unnamed;

public
final class NoTimeout {
    public static final NoTimeout UNSET=new NoTimeout(-9223372036854775807L,false);
    public final boolean enabled;
    public final long timeoutMs;

    public NoTimeout(final long timeoutMs,final boolean enabled) {
        this.timeoutMs=timeoutMs;
        this.enabled=enabled;
    }
}
