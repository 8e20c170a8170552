/*
 * Applies a five-parameter policy to an eight-word PolicyState through a native telemetry routine
 * and returns the eight words it writes as a new state.
 */
package unnamed;

import com.taptap.lite.telemetry.TelemetryNative;

public final class AnalyticsPolicy {
  public final int policyMode;
  public final long policySeed;
  public final int policyLimit;
  public final long policyWindow;
  public final int policyLevel;

  public AnalyticsPolicy(int mode, long seed, long window, int limit, int level) {
    this.policyMode = mode;
    this.policySeed = seed;
    this.policyLimit = limit;
    this.policyWindow = window;
    this.policyLevel = level;
  }

  /**
   * A null source is treated as PolicyState.EMPTY. The native library is loaded before the call,
   * and parameters go in the order mode, seed, limit, window, level, unlike the constructor's
   * mode, seed, window, limit, level; int fields are widened to long. Any non-zero status throws
   * IllegalStateException with the status appended.
   */
  public final PolicyState applyPolicy(PolicyState source) {
    PolicyState input = source != null
        ? source
        : PolicyState.EMPTY;

    long[] output = new long[8];
    TelemetryNative.ensureLoaded();
    long[] inputWords = {input.part0, input.part1, input.part2, input.part3,
        input.part4, input.part5, input.part6, input.part7};
    long mode = this.policyMode;
    long limit = this.policyLimit;
    long level = this.policyLevel;
    int status = TelemetryNative.analyticsPolicyApply(
        inputWords,
        new long[]{mode, this.policySeed, limit, this.policyWindow, level},
        output
    );
    if (status != 0) {
      throw new IllegalStateException(CodeUtils.concatInt(
          "analytics policy apply failed: ",
          status
      ));
    }
    return new PolicyState(output);
  }
}
