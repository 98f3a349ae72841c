package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.widgets.RockerView;

/**
 * Drives a RockerView by tilting the device (landscape). The attitude held when control starts is
 * the centre; tilting about FULL_TILT m/s² (about 30 degrees) away from it gives full deflection.
 */
public class GravityUtils implements SensorEventListener {

    private static final float FULL_TILT = 5f;
    private final SensorManager sensorManager;
    private RockerView rockerView;
    private float[] base; // the first reading after start

    public GravityUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Returns false where the device has no accelerometer. */
    public boolean startGravityControl(RockerView rockerView) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return false;
        this.rockerView = rockerView;
        base = null;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void closeGravityControl() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (base == null) base = event.values.clone();
        // In landscape the device's y axis points left: tilting the right side down raises
        // values[1] (X to the right); its x axis points up: tilting the top away lowers values[0]
        // (Y towards maxY, forward, as pushing the stick up).
        rockerView.setXV(scale(event.values[1] - base[1], rockerView.getMaxX()));
        rockerView.setYV(scale(base[0] - event.values[0], rockerView.getMaxY()));
        rockerView.refresh();
    }

    private static int scale(float tilt, int max) {
        return Math.max(0, Math.min(max, (int) (max / 2 + tilt / FULL_TILT * max / 2f)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
