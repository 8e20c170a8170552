/*
 * Exposes one target as a BooleanSupplier. Kind 0 reports AnalyticsClient.isEnabled(); any other
 * kind reads NativeBridge's disposed flag.
 */
package unnamed;

import java.util.function.BooleanSupplier;

public final class BooleanSupplierAdapter implements BooleanSupplier {
  public final int kind;
  public final Object target;

  public BooleanSupplierAdapter(Object receiver, int kind) {
  this.kind = kind;
  this.target = receiver;
}

  @Override
  public final boolean getAsBoolean() {
    switch (kind) {
    case 0:
      return ((AnalyticsClient)target).isEnabled();
    default:
      return ((NativeBridge) target).disposed;
  }
}
}
