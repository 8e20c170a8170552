package com.tapsdk.tapad.internal.runtime.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detection for an ad that asks the user to shake the phone. The host sets the thresholds
 * (speed per axis from the accelerometer, turned degrees per axis from the gyroscope), starts it
 * and polls active: it stays true while detection waits, and falls back once a shake crossed an
 * enabled threshold (detection then stops until restart re-arms it) or once it is stopped. Runs
 * on the main thread.
 */
public final class ShakeManager implements SensorEventListener {
    private final SensorManager sensorManager;

    public boolean speedEnabled;
    public boolean degreeEnabled;
    public boolean xSpeedEnabled;
    public boolean ySpeedEnabled;
    public boolean zSpeedEnabled;
    public float xSpeed = 250f;
    public float ySpeed = 250f;
    public float zSpeed = 250f;
    public boolean xDegreeEnabled;
    public boolean yDegreeEnabled;
    public boolean zDegreeEnabled;
    public int xDegree = 45;
    public int yDegree = 45;
    public int zDegree = 45;
    /** Kept as the host passes it on. */
    public int sensitivity;
    /** Read from the core's thread. */
    public volatile boolean active;

    private long lastAccelAt;
    private final float[] lastAccel = new float[3];
    private long lastGyroAt;
    private final float[] turned = new float[3];

    public ShakeManager(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts listening to the sensors the enabled thresholds need; false when none can be. */
    public boolean start() {
        if (active) {
            return true;
        }
        if (sensorManager == null) {
            return false;
        }
        reset();
        boolean listening = false;
        if (speedEnabled) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            listening |= accelerometer != null
                    && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (degreeEnabled) {
            Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            listening |= gyroscope != null
                    && sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
        active = listening;
        return listening;
    }

    public void stop() {
        active = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /** Starts detection anew with the current thresholds. */
    public void restart() {
        stop();
        start();
    }

    private void reset() {
        lastAccelAt = 0L;
        lastGyroAt = 0L;
        turned[0] = turned[1] = turned[2] = 0f;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!active) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        boolean shaken = false;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long elapsed = now - lastAccelAt;
            if (lastAccelAt != 0L && elapsed > 0L) {
                // Change of acceleration per axis, scaled per 10 s like the configured speeds.
                shaken = (xSpeedEnabled && Math.abs(event.values[0] - lastAccel[0]) / elapsed * 10000f >= xSpeed)
                        || (ySpeedEnabled && Math.abs(event.values[1] - lastAccel[1]) / elapsed * 10000f >= ySpeed)
                        || (zSpeedEnabled && Math.abs(event.values[2] - lastAccel[2]) / elapsed * 10000f >= zSpeed);
            }
            System.arraycopy(event.values, 0, lastAccel, 0, 3);
            lastAccelAt = now;
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (lastGyroAt != 0L) {
                float seconds = (now - lastGyroAt) / 1000f;
                for (int i = 0; i < 3; i++) {
                    turned[i] += (float) Math.toDegrees(event.values[i] * seconds);
                }
                shaken = (xDegreeEnabled && Math.abs(turned[0]) >= xDegree)
                        || (yDegreeEnabled && Math.abs(turned[1]) >= yDegree)
                        || (zDegreeEnabled && Math.abs(turned[2]) >= zDegree);
            }
            lastGyroAt = now;
        }
        if (shaken) {
            stop();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
