/*
 * Detects phone shakes from the accelerometer and reports them through a ShakeListener. init gets
 * the sensor service and the default accelerometer, seeds the magnitude fields with standard
 * gravity and registers for updates. onSensorChanged then runs a decaying filter over changes in
 * acceleration magnitude and calls onShake when the filtered value exceeds the sensibility. end
 * unregisters. Both registering and unregistering are skipped when sensibility is zero or less or
 * no accelerometer is available.
 */
package com.zendavex.free.shakephone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakePhoneBusiness implements SensorEventListener {
	
	/**
	 * accelerationApartFromGravity is the filtered change in magnitude. The other two magnitude
	 * fields hold the previous and latest raw magnitudes in m/s². sensibility is the trigger
	 * threshold in the same unit.
	 */
	private float accelerationApartFromGravity, lastAccelerationIncludingGravity, currentAccelerationIncludingGravity, sensibility;
	private SensorManager sensorManager = null;
	private Sensor accelerometerSensor;
	private Context ctx;
	private ShakeListener shakeListener;
	
	private void registerListener() {
		if(sensibility > 0.0f && hasAccelerometer()){
			sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);                               
		}
	}

	private void unregisterListener() {
				
		if(sensibility > 0.0f && hasAccelerometer()){
			// Removes this listener from every sensor it was registered on.
			sensorManager.unregisterListener(this);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {	
		
		try{
			
			float gravityX = event.values[0];
			float gravityY = event.values[1];
			float gravityZ = event.values[2];          
	                        
			lastAccelerationIncludingGravity = currentAccelerationIncludingGravity;
			currentAccelerationIncludingGravity = (float)Math.sqrt(gravityX*gravityX + gravityY*gravityY + gravityZ*gravityZ);                  
			float delta = currentAccelerationIncludingGravity - lastAccelerationIncludingGravity;
			// Example: at rest the magnitude stays near 9.81, so delta is about 0 and the filtered
			// value decays by 10% per event. A reading of 12 gives delta ≈ 2.19, so with
			// sensibility 2 onShake fires. The next steady reading decays the value to ≈ 1.97,
			// which is below the threshold.
			accelerationApartFromGravity = accelerationApartFromGravity * 0.9f + delta; 
			
			// The absolute value lets a sudden drop in magnitude count as a shake too. onShake may
			// fire on several consecutive events while the filtered value stays above the
			// threshold.
			if(Math.abs(accelerationApartFromGravity) > sensibility){
				if(shakeListener != null){
					shakeListener.onShake();
				}			
			}	
			
		}catch(Exception ex){
			//Ignored
		}
	}

	public boolean hasAccelerometer() {
	    return sensorManager != null && accelerometerSensor != null;
	}
	
	public ShakePhoneBusiness(){
		sensorManager = null;		
	}
	
	public void init(Context ctx, ShakeListener shakeListener, int shakeSensibility) {
		try{
		    this.ctx = ctx;
		    this.shakeListener = shakeListener;
		    this.sensibility = shakeSensibility;
		    sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		    if(sensorManager != null){
		    	accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		    }
		    accelerationApartFromGravity = 0.00f;
		    // Seeding both magnitudes with standard gravity keeps the first delta small for a
		    // phone at rest. Seeding with zero would make the first event a jump of about 9.81,
		    // which would read as a shake.
		    currentAccelerationIncludingGravity = SensorManager.GRAVITY_EARTH;
		    lastAccelerationIncludingGravity = SensorManager.GRAVITY_EARTH;
		    registerListener();
		}catch(Exception ex){
			//Ignored
		}
	}
	
	public void end(){
		
		try{
			unregisterListener();
		}catch(Exception ex){
			//Ignored
		}
	}
}
