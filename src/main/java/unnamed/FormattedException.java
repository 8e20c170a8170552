package unnamed;

public final class FormattedException extends Exception {
    public FormattedException(String field, String problem, int ignored) {
        // The message is field + ": " + problem, so "load" and "timeout" give "load: timeout". The
        // int is ignored.
        super(MiscUtils.concatTriple(field, ": ", problem));
    }
}
