package com.u3d.webglhost;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The thread the engine runs a game on. Orientation and window requests are handled on the main
 * thread by its two handlers.
 */
public class HostThread extends HandlerThread {
    public final Host host;
    public final AtomicReference<ScriptState> scriptState = new AtomicReference<>(ScriptState.NONE);
    public Handler handler;
    public SensorHandler sensorHandler;
    public WindowHandler windowHandler;

    HostThread(Host host) {
        super("TJHostGameThread");
        this.host = host;
    }

    void prepare() {
        start();
        handler = new Handler(getLooper());
        sensorHandler = new SensorHandler(this, Looper.getMainLooper());
        windowHandler = new WindowHandler(this, Looper.getMainLooper());
    }
}
