/*
 * An immutable value pairing a frame classification with a duration in nanoseconds, with equality,
 * hashing and toString based on both fields. NONE is a shared sample with UNKNOWN classification
 * and zero duration.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class FrameSample {
   public static final FrameSample NONE = new FrameSample(FrameClass.UNKNOWN, 0L);
   public final FrameClass classification;
   public final long effectiveDurationNs;

   public FrameSample(FrameClass classification, long effectiveDurationNs) {
      this.classification = classification;
      this.effectiveDurationNs = effectiveDurationNs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FrameSample)) {
         return false;
      } else {
         FrameSample sample = (FrameSample)other;
         if (!Intrinsics.areEqual(this.classification, sample.classification)) {
            return false;
         }

         // Two samples are equal only when both the classification and the exact nanosecond
         // duration match.
         boolean sameDuration = this.effectiveDurationNs == sample.effectiveDurationNs;
         return sameDuration;
      }
   }

   @Override
   public final int hashCode() {
      int classificationHash = this.classification.hashCode();
      int durationHash = Long.hashCode(this.effectiveDurationNs);
      // Combines the hashes as classification hash times 31 plus duration hash. For example, a 5
      // ns duration adds 5, because Long.hashCode XORs the high and low 32 bits and the high half
      // is 0. Equal samples therefore hash alike.
      return classificationHash * 31 + durationHash;
   }

   @Override
   public final String toString() {
      FrameClass currentClassification = this.classification;
      long duration = this.effectiveDurationNs;
      StringBuilder builder = new StringBuilder();
      builder.append("FrameSample(classification=");
      builder.append(currentClassification);
      builder.append(", effectiveDurationNs=");
      builder.append(duration);
      builder.append(")");
      return builder.toString();
   }
}
