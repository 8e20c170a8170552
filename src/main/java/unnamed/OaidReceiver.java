package unnamed;

/**
 * The TapDB reporter's side of an OAID fetch: a fetch still counts while the reporter's session
 * it was made for is current (with consent), and the OAID it hands on is OaidHelper's cached one.
 */
public final class OaidReceiver implements RequestValidator {
    public final TapDbReporter reporter;

    public OaidReceiver(TapDbReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public boolean isActiveSession(long session) {
        return reporter.isCurrentValid(session);
    }

    public String oaid() {
        OaidHelper helper = reporter.oaidFetcher;
        return helper == null ? "" : helper.getOaid();
    }
}
