package unnamed;

/**
 * A visibility change of the game page, stamped with its epoch: it starts showing or is hidden.
 */
public interface HideEvent {
}
