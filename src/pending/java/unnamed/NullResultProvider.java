/*
 * ResponseProvider that returns null for every capture type and policy.
 */
package unnamed;

public final class NullResultProvider implements ResponseProvider {
   @Override
   public final MergeableStore resolve(CaptureType captureType, int policy) {
      return null;
   }
}
