package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

/**
 * MainProcessHolder.connectDbSync's connection to MainProcessService: the connected handle is put
 * in the holder and the waiting thread released. A lost service clears the cached handle, so the
 * next lookup binds again.
 */
public final class MainProcessConnection implements ServiceConnection {
    public final Ref.ObjectRef holder;
    public final CountDownLatch latch;

    public MainProcessConnection(Ref.ObjectRef holder, CountDownLatch latch) {
        this.holder = holder;
        this.latch = latch;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ContainerLog.Logger2.d("InstantGameLaunch", "MainProcessService connected: " + name);
        holder.element = MainProcessStub.asInterface(service);
        latch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ContainerLog.Logger2.e("InstantGameLaunch", "MainProcessService disconnected: " + name);
        MainProcessHolder.mainProcess = null;
    }
}
