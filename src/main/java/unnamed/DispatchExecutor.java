package unnamed;

import com.tapsdk.tapad.oaid.OaidConnection;

import java.util.concurrent.Executor;

/** Executors by kind: 3 runs an OAID service read on the SDK's worker, refusing loudly when full. */
public final class DispatchExecutor implements Executor {
    public final int kind;

    public DispatchExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable task) {
        OaidConnection.submitTask(task);
    }
}
