package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taptap.instantgame.container.task.InstantGameMainService;

import java.util.Map;

/**
 * The instant-game container's client of InstantGameMainService: once connected it tells the main
 * process which game its process slot runs (ServiceConnectionHandler's handshake), and the main
 * process asks it back through clientCallback to give the slot up (finish, then kill the process).
 */
public final class SpClient {
    public final Activity activity;
    public String processName;
    public String appId;
    public long activityCreateTime = -1L;
    public volatile InstantGameServer remoteServer;
    public final CallbackInterfaceStub clientCallback = new CallbackInterfaceStub(this);
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this, 2);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean killPending;
    // Kills the process if the slot was given up and the activity did not end in time.
    public final Runnable killRunnable = new ProcessExitTask(this, 0);

    public SpClient(Activity activity) {
        this.activity = activity;
    }

    /** The slot is the process the activity class is declared in (InstantGameProcessManager's map). */
    public void bind(Intent intent) {
        activityCreateTime = SystemClock.uptimeMillis();
        processName = "";
        for (Map.Entry<String, PoolSlot> entry : InstantGameProcessManager.processMap.entrySet()) {
            if (entry.getValue().type == activity.getClass()) {
                processName = entry.getKey();
            }
        }
        String id = intent.getStringExtra("appId");
        appId = id != null ? id : "";
        activity.bindService(new Intent(activity, InstantGameMainService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** On destroy: unbinds, and kills the process at once when the main process asked for it. */
    public void release() {
        try {
            activity.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // never bound
        }
        new ProcessExitTask(this, 1).run();
    }
}
