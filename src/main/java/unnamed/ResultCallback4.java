package unnamed;

/**
 * Receives a result.
 */
public interface ResultCallback4 {
  /**
   * Receives the outcome of the preceding operation.
   *
   * @param adResult the result of the operation
   */
  public void onResult(AdResult adResult);
}
