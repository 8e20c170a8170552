package unnamed;

public final class StringPairTask implements Runnable {
    public final int mode;
    public final com.tapsdk.tapad.internal.ionia.l target;
    public final String first;
    public final String second;

    public StringPairTask(com.tapsdk.tapad.internal.ionia.l target, String first, String second, int mode) {
        this.mode = mode;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Mode 0 calls b with both strings. Every other mode calls a with them.
        switch(this.mode) {
            case 0:
                this.target.b(this.first, this.second);
                break;
            default:
                this.target.a(this.first, this.second);
        }
    }
}
