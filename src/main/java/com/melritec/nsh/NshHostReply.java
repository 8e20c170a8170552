package com.melritec.nsh;

/**
 * A pending reply to a host call. Call either {@link #resolve(Object)} or {@link #reject(String)}
 * once; later calls are ignored.
 */
public final class NshHostReply {
  private long call;

  public NshHostReply(long call) {
    this.call = call;
  }

  /**
   * Reads and clears the call under the lock, so only the first of resolve, reject or finalize
   * gets a nonzero value.
   */
  private synchronized long take() {
    try {
      return call;
    } finally {
      call = 0;
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      // A reply that was never resolved or rejected has its native call freed here.
      long free = take();
      if (free != 0) {
        Native.hostCallFree(free);
      }
    } finally {
      super.finalize();
    }
  }

  /** Returns true when there is no call left to reply to. */
  public synchronized boolean isPost() {
    return call == 0;
  }

  /**
   * Rejects the reply with an optional string.
   *
   * @param message if non-null, a rejection message.
   */
  public void reject(String message) {
    long reply = take();
    if (reply != 0) {
      // A null message is sent as "", so the rejection text passed on is never null.
      Native.hostReply(reply, null, message == null ? "" : message);
    }
  }

  /**
   * Resolves the reply with a JSON-compatible object.
   *
   * @param value if non-null, the reply value as a JSON-convertible object.
   */
  public void resolve(Object value) {
    long reply = take();
    if (reply != 0) {
      Native.hostReply(reply, value == null ? null : Json.stringify(value), null);
    }
  }
}
