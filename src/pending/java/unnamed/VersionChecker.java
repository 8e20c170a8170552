/*
 * Compares a version's major and minor numbers with a minimum parsed once from "1.4.0"; patch
 * numbers play no part.
 */
package unnamed;

public final class VersionChecker
{
    public static final VersionChecker INSTANCE;
    public final SemVer minVersion;

    static {
        INSTANCE = new VersionChecker();
    }

    public VersionChecker() {
        super();
        this.minVersion = SemVer.parse("1.4.0");
    }

    public static boolean isSupported(final SemVer semVer) {
        final SemVer minVersion = VersionChecker.INSTANCE.minVersion;
        final int major = semVer.major;
        final int minor = semVer.minor;
        final int ownMajor = minVersion.major;
        int comparison;
        if (ownMajor == major) {
            comparison = Integer.compare(minVersion.minor, minor);
        }
        else {
            comparison = Integer.compare(ownMajor, major);
        }
        // True when the given major.minor is at or below 1.4: 1.3 gives compare(4, 3) = 1 and
        // true, while 2.0 gives -1 and false.
        return comparison >= 0;
    }
}
