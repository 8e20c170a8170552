/*
 * Immutable snapshot of integrity flags and labels, normalised once in the constructor.
 */
package unnamed;

public final class IntegrityStatus {
    public final boolean debuggable;
    public final boolean enabled;
    public final String verifyStatus;
    public final boolean trusted;
    public final String primaryLabel;
    public final String secondaryLabel;
    public final String hostName;
    public final String pathName;
    public final String tagName;
    public final String extraInfo;

    public IntegrityStatus(boolean enabled, boolean debuggable, String verifyStatus,
                          boolean trusted, String primaryLabel, String secondaryLabel,
                          String hostName, String pathName, String tagName, String extraInfo) {
        // The constructor takes enabled before debuggable, the reverse of the field order.
        this.enabled = enabled;
        this.debuggable = debuggable;
        // A null or empty verifyStatus becomes "unverified". The two labels and extraInfo turn
        // null into "", while hostName, pathName and tagName are kept as given and may be null.
        this.verifyStatus = (verifyStatus == null || verifyStatus.isEmpty()) ? "unverified" : verifyStatus;
        this.trusted = trusted;
        this.primaryLabel = (primaryLabel == null) ? "" : primaryLabel;
        this.secondaryLabel = (secondaryLabel == null) ? "" : secondaryLabel;
        this.hostName = hostName;
        this.pathName = pathName;
        this.tagName = tagName;
        this.extraInfo = (extraInfo == null) ? "" : extraInfo;
    }
}
