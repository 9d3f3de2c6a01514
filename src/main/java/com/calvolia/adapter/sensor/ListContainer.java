package com.calvolia.adapter.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.dhs.DHS_Senser;

/**
 * The accelerometer behind a script Accelerometer: while watching, every change of the rounded
 * x, y and z accelerations (m/s^2) is stored and reported through DHS_Senser.callback.
 */
public class ListContainer implements SensorEventListener {
	private final DHS_Senser owner;
	private SensorManager manager;
	private boolean watching;
	private int x;
	private int y;
	private int z;

	public ListContainer(DHS_Senser owner) {
		this.owner = owner;
	}

	/** Starts listening; false when the device has no accelerometer. */
	public boolean watch() {
		if (watching) {
			return true;
		}
		if (manager == null && PlatformUtil2.context != null) {
			manager = (SensorManager) PlatformUtil2.context.getSystemService(Context.SENSOR_SERVICE);
		}
		Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		watching = sensor != null && manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		return watching;
	}

	/** Stops listening; false when it was not listening. */
	public boolean cancel() {
		if (!watching) {
			return false;
		}
		manager.unregisterListener(this);
		watching = false;
		return true;
	}

	public int getXAxis() {
		return x;
	}

	public int getYAxis() {
		return y;
	}

	public int getZAxis() {
		return z;
	}

	public void onSensorChanged(SensorEvent event) {
		int nx = Math.round(event.values[0]);
		int ny = Math.round(event.values[1]);
		int nz = Math.round(event.values[2]);
		if (nx != x || ny != y || nz != z) {
			x = nx;
			y = ny;
			z = nz;
			DHS_Senser.callback(owner);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
