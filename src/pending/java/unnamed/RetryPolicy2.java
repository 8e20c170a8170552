/*
 * Value class that wraps an immutable list taken from a TypedComponent's payload. A shared DEFAULT
 * is built from the list 2, 1, 5. equals compares only that list.
 */
package unnamed;

import java.util.Objects;

public final class RetryPolicy2 {

  public static final RetryPolicy2 DEFAULT;
  public final AbstractImmutableList policy;

  static {
    TypedComponent component = new TypedComponent(12);
    component.payload = AbstractImmutableList.of(2, 1, 5);
    DEFAULT = new RetryPolicy2(component);
  }

  public RetryPolicy2(TypedComponent component) {
    this.policy = (AbstractImmutableList) component.payload;
  }

  @Override
  public final boolean equals(Object obj) {
    return obj instanceof RetryPolicy2
        && this.policy.equals(((RetryPolicy2) obj).policy);
  }

  @Override
  public final int hashCode() {
    AbstractImmutableList policy = this.policy;
    // The hash mixes the list with two nulls and five TRUE constants. Those extra values never
    // vary, so equal lists still give equal hashes, which keeps hashCode consistent with equals.
    Object[] values = new Object[8];
    Boolean enabled = Boolean.TRUE;
    values[0] = policy;
    values[1] = null;
    values[2] = null;
    values[3] = enabled;
    values[4] = enabled;
    values[5] = enabled;
    values[6] = enabled;
    values[7] = enabled;
    return Objects.hash(values);
  }
}
