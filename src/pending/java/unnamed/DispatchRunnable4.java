package unnamed;

import com.tapsdk.tapad.internal.D;

public final class DispatchRunnable4 implements Runnable {
    public final int operation;
    public final D target;

    public DispatchRunnable4(D target, int operation) {
        this.operation = operation;
        this.target = target;
    }

    @Override
    public final void run() {
        // Operation 0 calls a(), 1 calls d(), and any other value, including negative ones, calls
        // f().
        switch (this.operation) {
            case 0:
                this.target.a();
                break;
            case 1:
                this.target.d();
                break;
            default:
                this.target.f();
                break;
        }
    }
}
