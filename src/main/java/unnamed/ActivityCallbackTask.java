/*
 * Wraps one call on a BaseAdActivity as a Runnable. The constructor stores the activity, ad slot
 * id, extra data and a selector. run then makes one call on that activity with the stored strings.
 * All fields are final, so running the same instance again repeats the identical call.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/**
 * When run, passes the slot id and extra data to activity.requestFallback for kind 0, and to
 * activity.dispatchCoreEvent for any other kind.
 */
public final class ActivityCallbackTask implements Runnable {

  public final int kind;
  public final BaseAdActivity activity;
  public final String adSlotId;
  public final String extraData;

  public ActivityCallbackTask(BaseAdActivity activity, String adSlotId, String extraData, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.adSlotId = adSlotId;
    this.extraData = extraData;
  }

  @Override
  public final void run() {
    // Null slot ids or extra data are forwarded as they are, because run adds no checks of its
    // own.
    switch (kind) {
      case 0:
        {
          String adSlotId = this.adSlotId;
          String extraData = this.extraData;
          activity.requestFallback(adSlotId, extraData);
          break;
        }
      default:
        {
          String adSlotId = this.adSlotId;
          String extraData = this.extraData;
          activity.dispatchCoreEvent(adSlotId, extraData);
          break;
        }
    }
  }
}
