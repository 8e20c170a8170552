/*
 * Holds the arguments of one security-module load so the runtime can run it later on its worker;
 * run passes the module name, callback, module bytes and source unchanged to the runtime's
 * doLoadSecurityModule.
 */
package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/** Loads a security module on the runtime's worker. */
public final class SecurityLoadTask implements Runnable {
    public final DirichletRuntime runtime;
    public final String moduleName;
    public final LoadCallback callback;
    public final byte[] moduleBytes;
    public final String source;

    public SecurityLoadTask(DirichletRuntime runtime, String moduleName, LoadCallback callback, byte[] moduleBytes, String source) {
        this.runtime = runtime;
        this.moduleName = moduleName;
        this.callback = callback;
        this.moduleBytes = moduleBytes;
        this.source = source;
    }

    @Override
    public final void run() {
        // Any exception the load throws leaves run and reaches whatever executes the task.
        runtime.doLoadSecurityModule(moduleName, callback, moduleBytes, source);
    }
}
