package com.km.shakecollage.accelerometer;

/**
 * Callback contract for a class that reads the accelerometer; CollageActivity implements it and
 * redraws only from onShake.
 */
public interface AccelerometerListener 
{	/**
	 * called when the device's acceleration is changed
	 * 
	 * @param x
	 *            - acceleration on the x-axis
	 * @param y
	 *            - acceleration on the y-axis
	 * @param z
	 *            - acceleration on the z-axis
	 */
	public void onAccelerationChanged(float x, float y, float z);

	/**
	 * called when the device is being shaken
	 * 
	 * @param force
	 *            - force of the shake
	 */
	public void onShake(float force);
}
