/*
 * Watches the accelerometer and posts one DeviceLiftDetectedEvent on the service event bus each
 * time the device is raised. Separate thresholds for raising and laying down keep motions near one
 * boundary from firing repeatedly. start() and stop() register and unregister this listener, and
 * the started flag turns repeated calls into no-ops.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vellerex.italk.service.generalService.events.DeviceLiftDetectedEvent;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.pelberen.sdk.common.Logger;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class SensorLiftDetector implements SensorEventListener {
	
	@SystemService
	SensorManager sensorManager;
    @RootContext
    Context context ;


	private Sensor accelerometerSensor;

    private final String LOG_TAG = SensorLiftDetector.class.getName();

	/**
	 * Set when a lift fires and cleared only by the lay-down test, so an event is posted only on
	 * the change from false to true.
	 */
	private boolean raised;
	private boolean started;

	@AfterInject
    public void afterInject(){
        // getDefaultSensor returns null on a device without an accelerometer, leaving
        // accelerometerSensor null.
        if(sensorManager!= null)
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

	public void start() {
		if(started)
			return;
		
		started = true;

		sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
	}
	

	public void stop() {
		if(!started)
			return;
		started = false;
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;

		if(sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		try {
			/* get the values */
			float y = event.values[1];
			float z = event.values[2];
			
			// Lift needs y of at least 5 and z of at most 7, e.g. y=8, z=4. Lay-down needs |z| of
			// at least 5 and |y| of at most 5, e.g. y=1, z=9.8. Readings between the two, like
			// y=6, z=8, keep the current state.
			if(z <= 7 && y >= 5) {

				if(!raised) {
	                raised = true;
					Logger.debug(LOG_TAG, "Device lift detected");

					ServiceEventBusProvider.get().post(new DeviceLiftDetectedEvent());
                }

			} else {
				
				if(raised == true) {
					if(Math.abs(z) >= 5 && Math.abs(y) <= 5 ) {
						raised = false;
						Logger.debug(LOG_TAG, "Device lay down");
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
