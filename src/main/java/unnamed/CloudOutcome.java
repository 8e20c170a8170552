package unnamed;

/** How one cloud-save call ended: a CloudSuccess or a CloudFailure. */
public abstract class CloudOutcome {
}
