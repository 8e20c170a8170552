package unnamed;

/**
 * The server's answer to a launch's admission (AppHost.checkAdmission): status 1 admits with no
 * play-time limit, 2 admits for value seconds (none left at 0 or null), any other refuses.
 */
public final class AdmissionStatus {
    public final int status;
    public final Integer value;

    public AdmissionStatus(int status, Integer value) {
        this.status = status;
        this.value = value;
    }
}
