/*
 * Detects shakes from the accelerometer. start registers for readings at game rate, and each
 * reading is compared with the one before. onShake fires when the summed change passes the
 * threshold and the last reported shake is far enough back. stop unregisters and forgets the last
 * reading.
 */
package com.dralatec.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Reports a shake when the acceleration changes sharply between two readings
public class ShakeListener implements SensorEventListener {
	// summed change of the three axes (m/s^2) that counts as a shake
	private static final float SHAKE_THRESHOLD = 15f;
	// at most one shake per this many milliseconds
	private static final long SHAKE_INTERVAL = 1500;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	/**
	 * False until a first reading arrives and again after stop, so the first reading after a
	 * restart is not compared with an old one.
	 */
	private boolean hasLast;
	/**
	 * Starts at 0, so the interval never holds back the first shake.
	 */
	private long lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		hasLast = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			// For example, readings (0, 9.8, 0) and then (10, 2, 3) give 10 + 7.8 + 3 = 20.8,
			// which is above 15 and so counts as a shake.
			float change = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
			long now = System.currentTimeMillis();
			if (change > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL
					&& onShakeListener != null) {
				// Updated only when a shake is reported, so the 1500 ms wait counts from the last
				// reported shake, not from the last strong reading.
				lastShakeTime = now;
				onShakeListener.onShake();
			}
		}
		// Every reading becomes the new baseline, shake or not, so a change is always measured
		// between consecutive readings.
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
