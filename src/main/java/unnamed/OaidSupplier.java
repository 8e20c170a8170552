package unnamed;

/** A host-given OAID source; null while it has none yet. */
public interface OaidSupplier {
    String onGetOaid();
}
