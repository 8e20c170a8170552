/*
 * Checked exception whose message is CasKind.describe of the code.
 */
package unnamed;

public final class UploadErrorException extends Exception {
   public UploadErrorException(int code) {
      // No cause; suppression and stack trace are disabled.
      super(CasKind.describe(code), (Throwable)null, false, false);
   }
}
