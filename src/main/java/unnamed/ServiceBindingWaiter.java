/*
 * Puts a bound service's binder into a shared reference and releases one count of a latch, so a
 * thread blocked on the latch can then read the binder.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Hands a vendor ID service's binder to the thread waiting for it (OaidHelper.bindForId). */
public final class ServiceBindingWaiter implements ServiceConnection {
    public final AtomicReference<IBinder> binder;
    public final CountDownLatch connected;

    public ServiceBindingWaiter(AtomicReference<IBinder> binder, CountDownLatch connected) {
        this.binder = binder;
        this.connected = connected;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder.set(service);
        // The binder is stored before the count drops, so a waiter that the latch wakes sees it.
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder.set(null);
    }
}
