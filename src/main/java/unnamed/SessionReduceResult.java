/*
 * Immutable pair of a reduce state and the launch effects it produced, compared by value. Two
 * results are equal when their states are equal and their effect lists are equal.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class SessionReduceResult {
   public final ReduceState state;
   public final List<LaunchEffect> effects;

   public SessionReduceResult(
            ReduceState state,
         List<LaunchEffect> effects)
   {
      // Null state or effects throw here, so equals, hashCode and toString can use both fields
      // without null checks.
      Intrinsics.checkNotNullParameter(state, "state");
      Intrinsics.checkNotNullParameter(effects, "effects");
      this.state = state;
      // The list is stored as passed, not copied, so later changes to it alter this result's
      // equality and hash.
      this.effects = effects;
   }

   public final List<LaunchEffect> getEffects() {
      return this.effects;
   }

   public final ReduceState getState() {
      return this.state;
   }

   @Override
   public final boolean equals(
            Object other)
   {
      if (this == other) {
         return true;
      } else if (!(other instanceof SessionReduceResult)) {
         return false;
      } else {
         SessionReduceResult result = (SessionReduceResult)other;
         if (!Intrinsics.areEqual(this.state, result.state)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.effects, result.effects);
         }
      }
   }

   @Override
   public final int hashCode() {
      // The state hash is multiplied by 31 and the effects hash is added; for example, state hash
      // 2 and effects hash 5 give 67.
      int stateHash = this.state.hashCode() * 31;
      return this.effects.hashCode() + stateHash;
   }

   @Override
   public final String toString() {
      return "SessionReduceResult(state=" + this.state + ", effects=" + this.effects + ")";
   }
}
