package unnamed;

import com.tapsdk.tapad.internal.Q;

public final class TaskRunnable9 implements Runnable {

    public final int action;
    public final Q target;
    public final String argument;

    public TaskRunnable9(Q target, String argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Action 0 calls c with the argument; every other value calls d.
        switch (this.action) {
            case 0:
                this.target.c(this.argument);
                break;
            default:
                this.target.d(this.argument);
                break;
        }
    }
}
