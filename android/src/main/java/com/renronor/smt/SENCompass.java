package com.renronor.smt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass on Android's SensorManager. While started, each accelerometer or magnetometer reading
 * (once both have been seen) gives the heading: radians clockwise from north, 0 north and π/2 east,
 * passed to onDirectionChange.
 */
public class SENCompass implements SensorEventListener {
    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    private float northRadius;

    public SENCompass(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    /**
     * The angle of the map's y axis from north (the mall's interAngle), in radians.
     */
    public void setNorthRadius(float northRadius) {
        this.northRadius = northRadius;
    }

    /**
     * A heading measured from the map's y axis instead of north, folded into [-π, π].
     */
    public double getCorrectYAngel(double angle) {
        double corrected = (angle - northRadius) % (2.0d * Math.PI);
        if (corrected > Math.PI) {
            corrected -= 2.0d * Math.PI;
        } else if (corrected < -Math.PI) {
            corrected += 2.0d * Math.PI;
        }
        return corrected;
    }

    /**
     * Receives each new heading, in radians clockwise from north.
     */
    protected void onDirectionChange(double radians) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            onDirectionChange(orientation[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
