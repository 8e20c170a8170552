/*
 * Supplies the calling process's ID from android.os.Process.myPid on each getAsInt call.
 */
package unnamed;

import java.util.function.IntSupplier;

public final class ProcessIdSupplier implements IntSupplier {
    @Override
    public final int getAsInt() {
        return android.os.Process.myPid();
    }
}
