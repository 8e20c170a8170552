/*
 * Holds a single Config in a final field, with no behavior of its own.
 */
package unnamed;

public final class ConfigHolder {
    public final Config delegate;

    public ConfigHolder(Config delegate) {
        this.delegate = delegate;
    }

}
