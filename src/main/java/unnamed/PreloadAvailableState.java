package unnamed;

/** Offline state: no full package is stored, so one may be preloaded. */
public final class PreloadAvailableState extends TextException {
    public PreloadAvailableState(String appId) {
        super(appId);
    }
}
