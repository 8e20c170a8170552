/*
 * Runs a deferred reset on a visibility component and then refreshes it. Kind 0 clears
 * frameScheduled and always updates. Any other kind clears fast, zeroes speed, and updates only if
 * the owner is not destroyed.
 */
package unnamed;

public final class ResetRunnable implements Runnable {
    public final int kind;
    public final MiniAppVisibilityComponent owner;

    public ResetRunnable(MiniAppVisibilityComponent owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MiniAppVisibilityComponent owner = this.owner;
                owner.frameScheduled = false;
                owner.update();
                break;
            default:
                MiniAppVisibilityComponent owner2 = this.owner;
                owner2.fast = false;
                owner2.speed = 0.0d;
                if (!owner2.destroyed) {
                    owner2.update();
                    break;
                }
                break;
        }
    }
}
