/*
 * Gives every thread it makes the same fixed name, chosen by kind. The thread itself comes from
 * CodeUtils.newDaemonThread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class PresetNameThreadFactory implements ThreadFactory {

  public final int kind;

  public PresetNameThreadFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    String name =
        switch (kind) {
          case 0 -> "lite-account-async";
          case 1 -> "heartbeat-worker";
          case 3 -> "lite-review-record";
          case 4 -> "lite-tapdb";
          // Every kind without its own case, including negatives, gets this name.
          default -> "oaid-vendor";
        };
    return CodeUtils.newDaemonThread(runnable, name, true);
  }
}
