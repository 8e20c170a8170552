package unnamed;

import com.tapsdk.tapad.oaid.impl.MsaImpl;

import java.util.concurrent.ThreadFactory;

/** Thread factories by kind: 8 the MSA fetch thread, 9 its watchdog. */
public final class ThreadFactoryDispatcher implements ThreadFactory {
    public final int kind;

    public ThreadFactoryDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        return kind == 8 ? MsaImpl.newMsaThread(r) : MsaImpl.newWatchdogThread(r);
    }
}
