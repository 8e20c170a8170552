/*
 * Pairs a client's launch-state listener with its process name, death recipient, calling pid and
 * an appId that can change. equals and hashCode cover all five fields, including appId. So
 * changing appId on a record held in a hash-based collection changes its hash, and the record can
 * then no longer be found there.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackRecord {

  public final String processName;
  public final ILaunchStateListener callback;
  public final ClientDeathRecipient deathRecipient;
  /**
   * Volatile, so an update made on one thread is seen by other threads without locking. equals
   * compares it null-safely through Intrinsics.areEqual.
   */
  public volatile String appId;
  public final int callingPid;

  public CallbackRecord(
      String processName,
      ILaunchStateListener callback,
      ClientDeathRecipient deathRecipient,
      String appId,
      int callingPid) {
    // Only callback is checked here. equals and hashCode also dereference processName and
    // deathRecipient, so those must be non-null as well.
    Intrinsics.checkNotNullParameter(callback, "callback");
    this.processName = processName;
    this.callback = callback;
    this.deathRecipient = deathRecipient;
    this.appId = appId;
    this.callingPid = callingPid;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof CallbackRecord) {
        CallbackRecord other = (CallbackRecord) obj;
        return processName.equals(other.processName) &&
            Intrinsics.areEqual(callback, other.callback) &&
            deathRecipient.equals(other.deathRecipient) &&
            Intrinsics.areEqual(appId, other.appId) &&
            callingPid == other.callingPid;
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Folds each field into the hash with the usual multiplier 31, in declaration order.
    int result = processName.hashCode() * 31;
    result = (callback.hashCode() + result) * 31;
    result = (deathRecipient.hashCode() + result) * 31;
    result = MiscUtils.hashMix(this.appId, result, 31);
    return Integer.hashCode(callingPid) + result;
  }

  @Override
  public final String toString() {
    String processName = this.processName;
    ILaunchStateListener callback = this.callback;
    ClientDeathRecipient deathRecipient = this.deathRecipient;
    String appId = this.appId;
    int callingPid = this.callingPid;
    StringBuilder builder = new StringBuilder("CallbackRecord(processName=");
    builder.append(processName).append(", callback=").append(callback).append(", deathRecipient=")
        .append(deathRecipient).append(", appId=").append(appId).append(", callingPid=");
    builder.append(callingPid).append(")");
    return builder.toString();
  }
}
