/*
 * Handler on a given looper that applies orientation requests and sensor samples to the current
 * host activity. Message 1 carries an orientation name in obj and a value in arg1. Message 2
 * carries a SensorEvent; while in landscape with rotation not locked, it updates the host's
 * gyroscope or accelerometer array, derives a roll angle and switches between landscape and
 * reverse landscape. The host's interrupted flag is shared with SurfaceCallback: it is set here
 * and cleared either here, when the screen already matches, or after the next surface change
 * reports the result. A null message or null obj unregisters the host's orientation listener.
 */
package com.u3d.webglhost;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.u3d.webglhost.util.OrientationUtil;

class SensorHandler extends Handler {
    private final HostThread thread;

    public SensorHandler(HostThread thread, Looper loop) {
        super(loop);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity;
        if (msg != null && msg.obj != null) {
            switch (msg.what) {
                case 1:
                    Host host = Host.getCurrentHost();
                    if (host != null) {
                        Activity activity2 = host.getCurrentActivity();
                        if (activity2 != null) {
                            Host.setScreenOrientation(host, msg.arg1);
                            // Interrupted is set before the orientation check so that, if a
                            // rotation is requested below, the result is reported once the surface
                            // changes. When no rotation is needed, the result is posted now and
                            // the flag cleared.
                            Host.setInterrupted(host, true);
                            String ori = String.valueOf(msg.obj);
                            if (ori.equals("portrait")) {
                                if (OrientationUtil.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    Host.RunOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyJavaResult();
                                        }
                                    });
                                    Host.setInterrupted(this.thread.host, false);
                                } else {
                                    activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            } else if (ori.equals("landscape")) {
                                if (OrientationUtil.isLandscape()) {
                                    Host.RunOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyJavaResult();
                                        }
                                    });
                                    Host.setInterrupted(this.thread.host, false);
                                } else {
                                    activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                            }
                            // The device-orientation callback runs for any ori string, including
                            // values other than portrait or landscape, which change nothing else.
                            Host.invokeOnDeviceOrientation(this.thread.host, Host.getHostPointer(this.thread.host), ori);
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                    if (OrientationUtil.isLandscape()) {
                        Host host2 = Host.getCurrentHost();
                        if (host2 != null && (activity = host2.getCurrentActivity()) != null) {
                            if (HostManager.isRotationLocked(activity.getApplicationContext())) {
                                return;
                            }
                            SensorEvent sensorEvent = (SensorEvent) msg.obj;
                            if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                                Host.setGyroscopeValues(this.thread.host, sensorEvent.values);
                            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                                Host.setLinearAccel(this.thread.host, sensorEvent.values);
                            }
                            // getRotationMatrix takes the accelerometer array as gravity and the
                            // gyroscope array as the geomagnetic input and fills the host's
                            // rotation matrix. getOrientation then fills azimuth, pitch and roll
                            // from that matrix.
                            SensorManager.getRotationMatrix(Host.getRotationMatrix(this.thread.host), null, Host.getLinearAccel(this.thread.host), Host.getGyroscopeValues(this.thread.host));
                            SensorManager.getOrientation(Host.getRotationMatrix(this.thread.host), Host.getOrientationAngles(this.thread.host));
                            // Roll angle in radians picks landscape or reverse landscape.
                            float curOri = Host.getOrientationAngles(this.thread.host)[2];
                            // autoRotate acts as a toggle. When true, only a roll between -2.25
                            // and -0.75 rad, e.g. -1.5, switches to landscape and clears it. When
                            // false, only a roll between 0.75 and 2.25 rad, e.g. 1.5, switches to
                            // reverse landscape and sets it. A roll outside both bands, such as
                            // 0.2, changes nothing.
                            if (Host.isAutoRotate(this.thread.host)) {
                                if (curOri < -0.75d && curOri > -2.25d) {
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    Host.invokeOnDeviceOrientation(this.thread.host, Host.getHostPointer(this.thread.host), "landscape");
                                    Host.setAutoRotate(this.thread.host, false);
                                    return;
                                }
                                return;
                            } else if (curOri > 0.75d && curOri < 2.25d) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                Host.invokeOnDeviceOrientation(this.thread.host, Host.getHostPointer(this.thread.host), "landscapeReverse");
                                Host.setAutoRotate(this.thread.host, true);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        // Reached only when msg or msg.obj is null; every non-null case returns earlier.
        Host.getSensorManager(this.thread.host).unregisterListener(this.thread.host.orientationListener);
    }

    /**
     * Passes the stored screen orientation to Host.onJavaResult as a successful result; both
     * orientation branches post this to the game thread.
     */
    private void notifyJavaResult() {
        Host.onJavaResult(this.thread.host.getHostPtr(), Host.getScreenOrientation(this.thread.host), true, 0, null);
    }
}
