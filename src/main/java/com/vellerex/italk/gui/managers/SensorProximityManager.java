/*
 * Wakes the screen on request unless something is close to the proximity sensor. start acquires a
 * proximity screen-off wake lock and stop releases it; between them, wakeUpScreen listens for
 * proximity readings, the first reading schedules a check 200 ms later, and that check stops
 * listening and, if nothing is near, briefly turns the screen on. The latest reading is kept in
 * proximityOn, shared by the sensor callback and the delayed check.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class SensorProximityManager implements SensorEventListener {

    private final String LOG_TAG = SensorProximityManager.class.getName();

    /**
     * Readings below this value count as near: a reading of 0 sets proximityOn to true, while 5
     * leaves it false.
     */
    private static final int SENSOR_SENSITIVITY = 4;
    private Sensor proximity;

    @RootContext
    Context context;

    @SystemService
    PowerManager powerManager;

    @SystemService
    SensorManager sensorManager;

    private Handler handler;

    private PowerManager.WakeLock wakeLock;

    private boolean started;

    private boolean proximityOn;

    private String usedTag = null;

    private Sensor proximitySensor;

    /**
     * Set by the first proximity reading and cleared at the end of handleProximity, so only one
     * delayed check is pending at a time.
     */
    private boolean isHandlerRegistered = false;;

    @AfterInject
    public void afterInject() {
        this.handler = new Handler();

        if (null != powerManager) {
            this.wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, LOG_TAG);
        }
        if (null != sensorManager) {
            this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    public void start() {
        this.started = true;
        if (null != this.wakeLock && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    public void stop() {
        this.started = false;
        if (null != this.wakeLock && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Reports whether the wake lock is held rather than the started flag, so it is false whenever
     * no wake lock could be created.
     */
    public boolean isStarted() {
        if (null == this.wakeLock) {
            return false;
        }
        return this.wakeLock.isHeld();
    }

    public boolean isProximityOn() {
        return this.proximityOn;
    }

    public void wakeUpScreen(String tag) {
        // Requests made before start, after stop, or with an empty or null tag are ignored; the
        // tag later names the screen wake lock.
        if (this.started && !TextUtils.isEmpty(tag)) {
            this.usedTag = tag;
            this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void handleProximity() {
        // Unregistering first makes each wakeUpScreen call lead to at most one check; another
        // request is needed to listen again.
        sensorManager.unregisterListener(this);

        if (!this.proximityOn) {
            Logger.debug(LOG_TAG, "handleProximity() Proximity is off, wake screen");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(null == pm){
                return;
            }

            // The timed acquire releases the lock by itself after 10000 ms, so no release call
            // follows.
            pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
                    this.usedTag).acquire(10000);
        } else {
            Logger.debug(LOG_TAG, "handleProximity() Proximity is on, do not wake screen");
        }

        isHandlerRegistered = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }

        this.proximityOn = (event.values[0] < SENSOR_SENSITIVITY);

        // Later readings inside the 200 ms window only update proximityOn, so the delayed check
        // acts on the most recent value.
        if (!this.isHandlerRegistered) {
            this.isHandlerRegistered = true;
            handler.postDelayed(() -> handleProximity(), 200);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
