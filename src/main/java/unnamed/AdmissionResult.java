package unnamed;

/**
 * The server's admission of one launch, as LaunchJsonParser.parseAdmission checks it: the launch
 * (its token names the launch window the kernel opens), the game, the session and the package type
 * the runtime must match, whether the launch may go on (else the reason it is blocked), and the
 * admission's times in wall-clock milliseconds, which the kernel maps onto the monotonic clock.
 */
public final class AdmissionResult {
    public final String token;
    public final String gameId;
    public final String sessionId;
    public final String runtimeType;
    public final boolean allowed;
    public final String reason;
    // remain_seconds and playDeadlineAt: both set or both null.
    public final Long startBefore;
    public final Long readyBefore;
    // expiresAt (0 for a blocked admission without one), checkedAt and serverTime.
    public final long validUntil;
    public final long validFrom;
    public final long graceUntil;

    public AdmissionResult(String token, String gameId, String sessionId, String runtimeType, boolean allowed,
            String reason, Long startBefore, Long readyBefore, long validUntil, long validFrom, long graceUntil) {
        this.token = token;
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.runtimeType = runtimeType;
        this.allowed = allowed;
        this.reason = reason;
        this.startBefore = startBefore;
        this.readyBefore = readyBefore;
        this.validUntil = validUntil;
        this.validFrom = validFrom;
        this.graceUntil = graceUntil;
    }
}
