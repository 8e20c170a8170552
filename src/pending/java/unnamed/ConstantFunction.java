/*
 * Function that returns the value fixed at construction on every call. Its input must be null,
 * because any object fails the cast to Void.
 */
package unnamed;

public final class ConstantFunction implements ObjectFunction {
   public final androidx.activity.result.a value;

   public ConstantFunction(androidx.activity.result.a value) {
      this.value = value;
   }

   @Override
   public final Object apply(Object input) {
      Void ignored = (Void)input;
      return this.value;
   }
}
