/*
 * Runnable that passes its text to one of two methods on the target: kind 0 calls b, and any other
 * kind calls c. This lets the call run on whichever thread executes the task.
 */
package unnamed;

import com.tapsdk.tapad.internal.selfrender.G;

public final class StringTask implements Runnable {
    public final int kind;
    public final G target;
    public final String text;

    public StringTask(G target, String text, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.b(this.text);
                return;
            default:
                this.target.c(this.text);
                return;
        }
    }
}
