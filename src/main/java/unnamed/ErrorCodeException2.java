package unnamed;

public final class ErrorCodeException2 extends Exception {
   public ErrorCodeException2(int code) {
      // The message comes from CasKind.describe(code), and suppression and stack-trace capture are
      // both disabled.
      super(CasKind.describe(code), (Throwable)null, false, false);
   }
}
