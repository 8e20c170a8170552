package unnamed;

/** Offline state: the installed version's full package is stored, so the game runs offline. */
public final class OfflineSavedState extends TextException {
    public OfflineSavedState(String appId) {
        super(appId);
    }
}
