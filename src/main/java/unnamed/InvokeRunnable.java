/*
 * Adapts a Kotlin Function0 to Runnable: run() invokes the action and discards its return value.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {
    public final Function0 action;

    /**
     * Only picks a switch branch; each branch, default included, calls action.invoke(), so any int
     * gives the same behavior.
     */
    public final int type;

    public InvokeRunnable(int type, Function0 action) {
        this.type = type;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch(type){
            case 0:
                action.invoke();break;
            case 1:
                action.invoke();break;
            case 2:
                action.invoke();break;
            case 3:
                action.invoke();break;
            case 4:
                action.invoke();break;
            case 5:
                action.invoke();break;
            case 6:
                action.invoke();break;
            case 7:
                action.invoke();break;
            case 8:
                action.invoke();break;
            case 9:
                action.invoke();break;
            case 10:
                action.invoke();break;
            default:
                action.invoke();break;
        }
    }
}
