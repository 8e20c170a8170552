package unnamed;

/** An admission answer and when (elapsedRealtime) its check started. */
public final class TimedAdmissionResult {
    public final AdmissionStatus result;
    public final long startedAt;

    public TimedAdmissionResult(AdmissionStatus result, long startedAt) {
        this.result = result;
        this.startedAt = startedAt;
    }
}
