/*
 * Immutable record of 25 values: identity strings, phase flags, timings, frame counts, memory,
 * fault details and transfer counters. The mask-taking constructor fills each flagged argument
 * with its default: -1 for numbers, an empty string or null for strings, and false for booleans.
 * It then delegates to the full constructor. copy rebuilds a record and can change only
 * stageIngested and memoryKb. equals, hashCode and toString all cover the same fields in
 * declaration order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SanitizedRecord {
   /**
    * Neither constructor null-checks kind or sessionId, but copy checks both and hashCode
    * dereferences kind, so kind must be non-null for a record to be hashed or copied.
    */
   public final String kind;
   public final String sessionId;
   /**
    * engineType may be null, and equals and hashCode both handle that case.
    */
   public final String engineType;
   /**
    * The full constructor requires phaseBucket to be non-null, and the mask constructor
    * substitutes an empty string when bit 0x8 is set.
    */
   public final String phaseBucket;
   public final boolean isCompletedInterval;
   /**
    * The mask constructor always passes false for stageIngested, so copy is the only path shown
    * that can set it to true.
    */
   public final boolean stageIngested;
   public final boolean getConfirmedInteractive() {
      return this.confirmedInteractive;
   }

   public final boolean confirmedInteractive;
   /**
    * Each numeric field from here on is -1 when its bit is set in the mask constructor, so -1 is
    * what a caller reads for any number left to the default.
    */
   public final long endTimestampMs;
   public final long costMs;
   public final long startCostMs;
   public final int fps;
   public final long jank;
   public final long bigJank;
   public final long memoryKb;
   public final long intervalMs;
   public final long elapsedMs;
   /**
    * Must be non-null; its default is the empty string.
    */
   public final String faultKind;
   /**
    * May be null, and null is also its default.
    */
   public final String errorCode;
   public final long errorType;
   /**
    * hasRetryable and retryable are separate flags, and both default to false.
    */
   public final boolean hasRetryable;
   public final boolean retryable;
   public final long casHits;
   public final long casMisses;
   public final long casSavedKb;
   public final long downloadBytes;

   // Each bit set in defaultsMask replaces the matching argument with its default value.
   public SanitizedRecord(String kind, String sessionId, String engineType, String phaseBucket, boolean isCompletedInterval, boolean confirmedInteractive, long endTimestampMs, long costMs, long startCostMs, int fps, long jank, long bigJank, long memoryKb, long intervalMs, long elapsedMs, String faultKind, String errorCode, long errorType, boolean hasRetryable, boolean retryable, long casHits, long casMisses, long casSavedKb, long downloadBytes, int defaultsMask) {
      // Bit n stands for the n-th parameter of the full constructor, counting from zero, so 0x8 is
      // phaseBucket and 0x1000000 is downloadBytes. Bits 0x1, 0x2, 0x4 and 0x20 are never tested:
      // kind, sessionId and engineType always pass through, and stageIngested is fixed at false.
      // For example, mask 0x2180 sets endTimestampMs, costMs and memoryKb to -1 and keeps every
      // other argument as given.
      this(kind, sessionId, engineType, (defaultsMask & 8) != 0 ? "" : phaseBucket, (defaultsMask & 0x10) != 0 ? false : isCompletedInterval, false, (defaultsMask & 0x40) != 0 ? false : confirmedInteractive,
            (defaultsMask & 0x80) != 0 ? -1L : endTimestampMs, (defaultsMask & 0x100) != 0 ? -1L : costMs, (defaultsMask & 0x200) != 0 ? -1L : startCostMs,
            (defaultsMask & 0x400) != 0 ? -1 : fps, (defaultsMask & 0x800) != 0 ? -1L : jank, (defaultsMask & 0x1000) != 0 ? -1L : bigJank,
            (defaultsMask & 0x2000) != 0 ? -1L : memoryKb, (defaultsMask & 0x4000) != 0 ? -1L : intervalMs, (defaultsMask & 0x8000) != 0 ? -1L : elapsedMs,
            (defaultsMask & 0x10000) != 0 ? "" : faultKind, (defaultsMask & 0x20000) != 0 ? null : errorCode, (defaultsMask & 0x40000) != 0 ? -1L : errorType,
            (defaultsMask & 0x80000) != 0 ? false : hasRetryable, (defaultsMask & 0x100000) != 0 ? false : retryable, (defaultsMask & 0x200000) != 0 ? -1L : casHits,
            (defaultsMask & 0x400000) != 0 ? -1L : casMisses, (defaultsMask & 0x800000) != 0 ? -1L : casSavedKb, (defaultsMask & 0x1000000) != 0 ? -1L : downloadBytes);
   }

   /**
    * Only phaseBucket and faultKind are null-checked, and each throws with its own parameter name.
    * Every value is stored as given with no range checks, so negative numbers pass through.
    */
   public SanitizedRecord(String kind, String sessionId, String engineType, String phaseBucket, boolean isCompletedInterval, boolean stageIngested, boolean confirmedInteractive, long endTimestampMs, long costMs, long startCostMs, int fps, long jank, long bigJank, long memoryKb, long intervalMs, long elapsedMs, String faultKind, String errorCode, long errorType, boolean hasRetryable, boolean retryable, long casHits, long casMisses, long casSavedKb, long downloadBytes) {
      Intrinsics.checkNotNullParameter(phaseBucket, "phaseBucket");
      Intrinsics.checkNotNullParameter(faultKind, "faultKind");
      this.kind = kind;
      this.sessionId = sessionId;
      this.engineType = engineType;
      this.phaseBucket = phaseBucket;
      this.isCompletedInterval = isCompletedInterval;
      this.stageIngested = stageIngested;
      this.confirmedInteractive = confirmedInteractive;
      this.endTimestampMs = endTimestampMs;
      this.costMs = costMs;
      this.startCostMs = startCostMs;
      this.fps = fps;
      this.jank = jank;
      this.bigJank = bigJank;
      this.memoryKb = memoryKb;
      this.intervalMs = intervalMs;
      this.elapsedMs = elapsedMs;
      this.faultKind = faultKind;
      this.errorCode = errorCode;
      this.errorType = errorType;
      this.hasRetryable = hasRetryable;
      this.retryable = retryable;
      this.casHits = casHits;
      this.casMisses = casMisses;
      this.casSavedKb = casSavedKb;
      this.downloadBytes = downloadBytes;
   }

   /**
    * Mask bits follow the constructor layout. With bit 32 clear, stageIngested is forced to true,
    * and with it set, source's value is kept. With bit 8192 clear, the memoryKb argument is used,
    * and with it set, source's value is kept and the argument is ignored. So copy(r, 4096, 32)
    * keeps stageIngested and sets memoryKb to 4096, while copy(r, 0, 8192) marks the copy ingested
    * and keeps source's memory. Unlike the constructors, copy throws if kind or sessionId is null.
    */
   public static SanitizedRecord copy(SanitizedRecord source, long memoryKb, int mask) {
      String kind = source.kind;
      String sessionId = source.sessionId;
      String engineType = source.engineType;
      String phaseBucket = source.phaseBucket;
      boolean isCompletedInterval = source.isCompletedInterval;
      boolean stageIngested;
      if ((mask & 32) != 0) {
         stageIngested = source.stageIngested;
      } else {
         stageIngested = true;
      }

      boolean confirmedInteractive = source.confirmedInteractive;
      long endTimestampMs = source.endTimestampMs;
      long costMs = source.costMs;
      long startCostMs = source.startCostMs;
      int fps = source.fps;
      long jank = source.jank;
      long bigJank = source.bigJank;
      long copiedMemoryKb;
      if ((mask & 8192) != 0) {
         copiedMemoryKb = source.memoryKb;
      } else {
         copiedMemoryKb = memoryKb;
      }

      long intervalMs = source.intervalMs;
      long elapsedMs = source.elapsedMs;
      String faultKind = source.faultKind;
      String errorCode = source.errorCode;
      long errorType = source.errorType;
      boolean hasRetryable = source.hasRetryable;
      boolean retryable = source.retryable;
      long casHits = source.casHits;
      long casMisses = source.casMisses;
      long casSavedKb = source.casSavedKb;
      long downloadBytes = source.downloadBytes;
      Intrinsics.checkNotNullParameter(kind, "kind");
      Intrinsics.checkNotNullParameter(sessionId, "sessionId");
      Intrinsics.checkNotNullParameter(phaseBucket, "phaseBucket");
      Intrinsics.checkNotNullParameter(faultKind, "faultKind");
      return new SanitizedRecord(kind, sessionId, engineType, phaseBucket, isCompletedInterval, stageIngested, confirmedInteractive, endTimestampMs, costMs, startCostMs, fps, jank, bigJank, copiedMemoryKb, intervalMs, elapsedMs, faultKind, errorCode, errorType, hasRetryable, retryable, casHits, casMisses, casSavedKb, downloadBytes);
   }

   public final String getKind() {
      return this.kind;
   }

   public final String getSessionId() {
      return this.sessionId;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SanitizedRecord)) {
         return false;
      } else {
         SanitizedRecord record = (SanitizedRecord)other;
         if (!Intrinsics.areEqual(this.kind, record.kind)) {
            return false;
         } else if (!Intrinsics.areEqual(this.sessionId, record.sessionId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.engineType, record.engineType)) {
            return false;
         } else if (!Intrinsics.areEqual(this.phaseBucket, record.phaseBucket)) {
            return false;
         } else if (this.isCompletedInterval != record.isCompletedInterval) {
            return false;
         } else if (this.stageIngested != record.stageIngested) {
            return false;
         } else if (this.confirmedInteractive != record.confirmedInteractive) {
            return false;
         } else if (this.endTimestampMs != record.endTimestampMs) {
            return false;
         } else if (this.costMs != record.costMs) {
            return false;
         } else if (this.startCostMs != record.startCostMs) {
            return false;
         } else if (this.fps != record.fps) {
            return false;
         } else if (this.jank != record.jank) {
            return false;
         } else if (this.bigJank != record.bigJank) {
            return false;
         } else if (this.memoryKb != record.memoryKb) {
            return false;
         } else if (this.intervalMs != record.intervalMs) {
            return false;
         } else if (this.elapsedMs != record.elapsedMs) {
            return false;
         } else if (!Intrinsics.areEqual(this.faultKind, record.faultKind)) {
            return false;
         } else if (!Intrinsics.areEqual(this.errorCode, record.errorCode)) {
            return false;
         } else if (this.errorType != record.errorType) {
            return false;
         } else if (this.hasRetryable != record.hasRetryable) {
            return false;
         } else if (this.retryable != record.retryable) {
            return false;
         } else if (this.casHits != record.casHits) {
            return false;
         } else if (this.casMisses != record.casMisses) {
            return false;
         } else if (this.casSavedKb != record.casSavedKb) {
            return false;
         } else {
            return this.downloadBytes == record.downloadBytes;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds every field in the same order as equals, passing the running hash and 31 to each
      // helper. A null engineType or errorCode adds 0 before the multiply, while kind is
      // dereferenced directly.
      int hash = this.kind.hashCode();
      hash = MiscUtils.hashMix(this.sessionId, hash * 31, 31);
      String engine = this.engineType;
      hash = (hash + (engine == null ? 0 : engine.hashCode())) * 31;
      hash = MiscUtils.hashMix(this.phaseBucket, hash, 31);
      hash = CommonUtils.hashWithBoolean(hash, 31, this.isCompletedInterval);
      hash = CommonUtils.hashWithBoolean(hash, 31, this.stageIngested);
      hash = CommonUtils.hashWithBoolean(hash, 31, this.confirmedInteractive);
      hash = StringBuilders.hashLong(hash, 31, this.endTimestampMs);
      hash = StringBuilders.hashLong(hash, 31, this.costMs);
      hash = StringBuilders.hashLong(hash, 31, this.startCostMs);
      hash = CommonUtils.hashWithInt(this.fps, hash, 31);
      hash = StringBuilders.hashLong(hash, 31, this.jank);
      hash = StringBuilders.hashLong(hash, 31, this.bigJank);
      hash = StringBuilders.hashLong(hash, 31, this.memoryKb);
      hash = StringBuilders.hashLong(hash, 31, this.intervalMs);
      hash = StringBuilders.hashLong(hash, 31, this.elapsedMs);
      hash = MiscUtils.hashMix(this.faultKind, hash, 31);
      String error = this.errorCode;
      hash = (hash + (error != null ? error.hashCode() : 0)) * 31;
      hash = StringBuilders.hashLong(hash, 31, this.errorType);
      hash = CommonUtils.hashWithBoolean(hash, 31, this.hasRetryable);
      hash = CommonUtils.hashWithBoolean(hash, 31, this.retryable);
      hash = StringBuilders.hashLong(hash, 31, this.casHits);
      hash = StringBuilders.hashLong(hash, 31, this.casMisses);
      hash = StringBuilders.hashLong(hash, 31, this.casSavedKb);
      // The last field is added without a further multiply.
      return hash + Long.hashCode(this.downloadBytes);
   }

   @Override
   public final String toString() {
      // Produces SanitizedRecord(kind=…, sessionId=…, …), listing every field in declaration
      // order, with the helper calls supplying the labels between values.
      StringBuilder builder = MiscUtils.newBuilderFive("SanitizedRecord(kind=", this.kind, ", sessionId=", this.sessionId, ", engineType=");
      StringBuilders.appendStringPair(builder, this.engineType, ", phaseBucket=", this.phaseBucket, ", isCompletedInterval=");
      builder.append(this.isCompletedInterval);
      builder.append(", stageIngested=");
      builder.append(this.stageIngested);
      builder.append(", confirmedInteractive=");
      builder.append(this.confirmedInteractive);
      builder.append(", endTimestampMs=");
      builder.append(this.endTimestampMs);
      MiscUtils.appendLongPair(builder, ", costMs=", this.costMs, ", startCostMs=");
      builder.append(this.startCostMs);
      builder.append(", fps=");
      builder.append(this.fps);
      MiscUtils.appendLongPair(builder, ", jank=", this.jank, ", bigJank=");
      builder.append(this.bigJank);
      MiscUtils.appendLongPair(builder, ", memoryKb=", this.memoryKb, ", intervalMs=");
      builder.append(this.intervalMs);
      MiscUtils.appendLongPair(builder, ", elapsedMs=", this.elapsedMs, ", faultKind=");
      StringBuilders.appendStringPair(builder, this.faultKind, ", errorCode=", this.errorCode, ", errorType=");
      builder.append(this.errorType);
      builder.append(", hasRetryable=");
      builder.append(this.hasRetryable);
      builder.append(", retryable=");
      builder.append(this.retryable);
      builder.append(", casHits=");
      builder.append(this.casHits);
      MiscUtils.appendLongPair(builder, ", casMisses=", this.casMisses, ", casSavedKb=");
      builder.append(this.casSavedKb);
      builder.append(", downloadBytes=");
      builder.append(this.downloadBytes);
      builder.append(")");
      return builder.toString();
   }
}
