package unnamed;

/**
 * Adds only setPlayerId to the BufferAllocator contract.
 */
public interface PlayerIdAware extends BufferAllocator {

  /**
   * Sets the {@link PlayerId} of the player using this component.
   *
   * @param playerId The {@link PlayerId}.
   */
  void setPlayerId(PlayerId playerId);
}
