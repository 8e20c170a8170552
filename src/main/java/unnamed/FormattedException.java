package unnamed;

public final class FormattedException extends Exception {
    public FormattedException(String str, String str2, int i) {
        // The message is str + ": " + str2, so "load" and "timeout" give "load: timeout". i is
        // ignored.
        super(MiscUtils.concatTriple(str, ": ", str2));
    }
}
