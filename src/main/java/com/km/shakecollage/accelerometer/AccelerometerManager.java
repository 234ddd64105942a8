package com.km.shakecollage.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the device's accelerometer for one AccelerometerListener at a time and tells it of each
 * reading and of each shake.
 */
public class AccelerometerManager
{
	/**
	 * A reading whose acceleration exceeds this many g counts as a shake; a device at rest reads
	 * about 1 g.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f;

	/**
	 * This is null until isSupported runs, and getSensorManager dereferences it, so isSupported
	 * must come before any other call.
	 */
	private static Context context = null;
	private static AccelerometerListener listener = null;

	private static final SensorEventListener sensorEventListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// Every reading reaches the listener. A shake also makes a second call.
			listener.onAccelerationChanged(x, y, z);

			// Gravity is part of each reading, so a device at rest gives (0, 0, 9.81) and a force
			// of 1.0. A reading of (0, 0, 3 g) gives 3.0, which passes the 2.5 threshold and
			// counts as a shake.
			float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			if (force > SHAKE_THRESHOLD)
			{
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	/**
	 * Whether the device has an accelerometer. The context is kept for startListening.
	 */
	public static boolean isSupported(Context context)
	{
		// The application context is kept because this static field outlives any Activity.
		AccelerometerManager.context = context.getApplicationContext();
		return !getSensorManager().getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
	}

	/**
	 * Sends the accelerometer's readings to accelerometerListener, which takes the place of any
	 * earlier listener. isSupported must have been called first.
	 */
	public static void startListening(AccelerometerListener accelerometerListener)
	{
		listener = accelerometerListener;
		SensorManager sensorManager = getSensorManager();
		sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Stops the readings and lets go of the listener.
	 */
	public static void stopListening()
	{
		// The sensor is unregistered before the listener is cleared, because onSensorChanged calls
		// the listener without checking for null.
		getSensorManager().unregisterListener(sensorEventListener);
		listener = null;
	}

	private static SensorManager getSensorManager()
	{
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
}
