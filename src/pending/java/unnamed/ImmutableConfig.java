/*
 * Frozen snapshot of a RequestBuilder's eleven settings. The constructor copies each builder
 * field, and toBuilder writes them back into a new builder, so a round trip restores every value.
 * Names differ between the two sides: timeout holds the builder's rows and minCount its priority.
 * equals and hashCode cover all eleven fields.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableConfig {
   public final int columns;
   public final int timeout;
   public final int pageSize;
   public final boolean strict;
   public final boolean enabled;
   public final int level;
   public final TransitionState policy;
   public final int minCount;
   public final int maxCount;
   public final boolean debug;
   public final boolean verbose;

   public ImmutableConfig(RequestBuilder builder) {
      this.columns = builder.columns;
      this.timeout = builder.rows;
      this.pageSize = builder.spacing;
      this.strict = builder.clickable;
      this.enabled = builder.wrapContent;
      this.level = builder.padding;
      this.policy = builder.policy;
      this.minCount = builder.priority;
      this.maxCount = builder.index;
      this.debug = builder.visible;
      this.verbose = builder.fillParent;
   }

   public final RequestBuilder toBuilder() {
      RequestBuilder builder = new RequestBuilder(0);
      builder.columns = this.columns;
      builder.rows = this.timeout;
      builder.spacing = this.pageSize;
      builder.clickable = this.strict;
      builder.wrapContent = this.enabled;
      builder.padding = this.level;
      builder.policy = this.policy;
      builder.priority = this.minCount;
      builder.index = this.maxCount;
      builder.visible = this.debug;
      builder.fillParent = this.verbose;
      return builder;
   }

   @Override
   public final boolean equals(Object o) {
      boolean equal = true;
      if (this != o) {
         // Requires exactly this class, so a subclass instance never matches.
         if (o == null || ImmutableConfig.class != o.getClass()) {
            equal = false;
         } else {
            ImmutableConfig other = (ImmutableConfig)o;
            // policy is compared with equals, so a null policy on this instance throws
            // NullPointerException.
            if (this.columns != other.columns || this.timeout != other.timeout || this.pageSize != other.pageSize || this.enabled != other.enabled || this.verbose != other.verbose || this.level != other.level || this.minCount != other.minCount || this.maxCount != other.maxCount || this.strict != other.strict || this.debug != other.debug || !this.policy.equals(other.policy)) {
               equal = false;
            }
         }
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Hashes the same eleven fields that equals compares, so equal configs hash alike; the
      // differing argument order has no effect on that.
      return Objects.hash(this.columns, this.timeout, this.pageSize, this.strict, this.enabled, this.level, this.policy, this.minCount, this.maxCount, this.verbose, this.debug);
   }
}
