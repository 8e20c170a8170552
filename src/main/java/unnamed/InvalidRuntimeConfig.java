package unnamed;

/** The engine launch settings could not be used; reason names the part at fault. */
public final class InvalidRuntimeConfig {
    public final String reason;

    public InvalidRuntimeConfig(String reason) {
        this.reason = reason;
    }
}
