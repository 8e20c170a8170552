/*
 * Runnable that captures a LaunchReportTarget and two strings, and when run passes both strings to
 * the target's handle method.
 */
package unnamed;

public final class DelayedCall implements Runnable {
    public final int mode;
    public final LaunchReportTarget handler;
    public final String firstArg;
    public final String secondArg;

    public DelayedCall(LaunchReportTarget handler, String firstArg, String secondArg, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode make the same call, handle(firstArg, secondArg), with the
        // arguments in their stored order.
        switch (mode) {
            case 0:
                handler.handle(firstArg, secondArg);
                break;
            default:
                LaunchReportTarget imageHolder = handler;
                String first = firstArg;
                String second = secondArg;
                imageHolder.handle(first, second);
                break;
        }
    }
}
