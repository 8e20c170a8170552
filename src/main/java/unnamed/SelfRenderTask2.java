/*
 * Calls a() on the stored E target when kind is 0, and b() for every other kind. Both kind and
 * target are fixed at construction.
 */
package unnamed;

import com.tapsdk.tapad.internal.selfrender.E;

public final class SelfRenderTask2 implements Runnable {

  public final int kind;
  public final E target;

  public SelfRenderTask2(E adView, int kind) {
    this.kind = kind;
    target = adView;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        target.a();
        break;
      default:
        target.b();
        break;
    }
  }
}
