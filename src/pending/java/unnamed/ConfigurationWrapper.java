/*
 * Wraps camera info together with a config. The constructor locks the config and reads two boolean
 * options with false defaults. unwrap returns the wrapped owner.
 */
package unnamed;

public final class ConfigurationWrapper extends DelegatingCameraInfo {
    public final CameraInfoInternal owner;
    public final Config config;

    @Override
    public final CameraInfoInternal unwrap() {
        return this.owner;
    }

    public ConfigurationWrapper(CameraInfoInternal owner, Config config) {
        super(owner);
        this.owner = owner;
        this.config = config;
        config.lock();
        config.get(CameraOptions.FIRST_OPTION, false);
        config.get(CameraOptions.SECOND_OPTION, false);
    }
}
