package unnamed;

import com.tapsdk.tapad.internal.V;

public final class ActionRunnable implements Runnable {

    public final int action;
    public final V target;

    public ActionRunnable(V target, int action) {
        super();
        this.action = action;
        this.target = target;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.b();
                break;
            default:
                this.target.a();
                break;
        }
    }

}
