/*
 * Callable that defers one of two static HostAPIImpl calls. The String constructor sets mode 0,
 * and call() then runs HostAPIImpl.b; the O constructor sets mode 1 and runs HostAPIImpl.B. Both
 * get the host, start id and count.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.O;

import java.util.concurrent.Callable;

public final class HostCallTask implements Callable {

    public final HostAPIImpl host;
    public final Object payload; // String in mode 0, O in mode 1
    public final int startId;
    public final int count;
    public final int mode;

    public HostCallTask(HostAPIImpl host, int startId, int count, String cgid) {
        this.mode = 0;
        this.host = host;
        this.startId = startId;
        this.count = count;
        this.payload = cgid;
    }


    public HostCallTask(HostAPIImpl host, O file, int startId, int count) {
        this.mode = 1;
        this.host = host;
        this.payload = file;
        this.startId = startId;
        this.count = count;
    }

    @Override
    public final Object call() {
        int n = count;
        int start = startId;
        switch (mode) {
            case 0:
                String s = (String) payload;
                // Mode and payload are final and set together by one constructor, so the cast
                // always matches; b takes the string last, while B takes the O object before start
                // and count.
                return HostAPIImpl.b(host, start, n, s);
            default:
                O o = (O) payload;
                return HostAPIImpl.B(host, o, start, n);
        }
    }
}
