package unnamed;

/**
 * Adds nothing to BaseErrorState beyond being a distinct type.
 */
public final class SourceWrapper2 extends BaseErrorState {
    public SourceWrapper2(VersionIdentifier info) {
        super(info);
    }
}
