/*
 * FileHandle backed by an Android CloseGuard: open passes its argument to CloseGuard.open, close
 * closes the guard, and flush warns if it is still open.
 */
package unnamed;

import android.util.CloseGuard;

public final class CloseGuardWrapper implements FileHandle {
    public final CloseGuard guard = new CloseGuard();
    @Override
    public final void close() {
        guard.close();
    }
    @Override
    public final void flush() {
        guard.warnIfOpen();
    }
    @Override
    public final void open(String s) {
        guard.open(s);
    }

}
