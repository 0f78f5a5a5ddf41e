/*
 * Turns accelerometer and magnetometer readings into a compass heading and, when a listener is
 * set, reports whether the measured field strength looks disturbed. The sensor callback stores the
 * latest vectors and recomputes the shared azimuth field in radians. The getters read that field,
 * convert it to degrees in [0, 360) and may smooth or filter it. resume() must be called to
 * receive sensor events and pause() stops them. Until both sensors have reported, the azimuth
 * stays 0.
 */
package com.lorsatix.sajed.ptimes.utils.location;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lorsatix.sajed.ptimes.model.Coordinates;

import java.util.Calendar;

public class Compass implements SensorEventListener {

    private final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Heading in radians as produced by getOrientation (range -π to π); written only by
     * onSensorChanged and read by every getter.
     */
    private Float azimuth = 0f;
    private SensorManager mSensorManager;
    private final GeomagneticField mGeomagneticField;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private MagneticFieldInterferenceListener compasschangeListener;

    /**
     * Latest accelerometer and magnetometer vectors, copied from the event; both must be non-null
     * before any heading is computed.
     */
    float[] mGravity;
    float[] mGeomagnetic;

    /**
     * modify() moves 5% of the way toward each new reading, but takes a jump larger than
     * SmoothThresholdCompass degrees at once; oldCompass keeps the smoothed heading between
     * getAzimuth calls.
     */
    float SmoothFactorCompass = 0.05f;
    float SmoothThresholdCompass = 150;
    float oldCompass = 0;

    public Compass(Context context, Coordinates coordinates) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.e("Compass", "this device have no accelerometer sensor");
        }
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer == null) {
            Log.e("Compass", "this device have not magnetometer sensor");
        }

        // Expected Earth field at these coordinates, an altitude of 30 m and the construction
        // time; it serves only as the reference strength for the interference test.
        mGeomagneticField = new GeomagneticField(
                (float) coordinates.latitude,
                (float) coordinates.longitude,
                30, // altitude
                Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values.clone();

        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values.clone();

        }

        float R[] = new float[9];
        float I[] = new float[9];
        // Each event updates only one vector, so a heading is computed from the newest reading of
        // each sensor.
        if (mGravity != null && mGeomagnetic != null) {
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll

                if (compasschangeListener != null){
                    boolean magneticFieldInterference = false;
                    float magneticFieldStrength = (float) Math.sqrt(Math.pow(mGeomagnetic[0], 2)+ Math.pow(mGeomagnetic[1], 2)+ Math.pow(mGeomagnetic[2], 2)) * 1000.0f;
                    float geomagneticStrength = (float) Math.sqrt(Math.pow(mGeomagneticField.getX(), 2)+ Math.pow(mGeomagneticField.getY(), 2)+ Math.pow(mGeomagneticField.getZ(), 2));
                    // Magnetometer values are in microtesla and GeomagneticField reports
                    // nanotesla, hence the ×1000. Example: expected 50000 nT; a 50 µT reading
                    // gives 50000 and passes, 60 µT gives 60000 > 50100 and is flagged, and
                    // anything below 100 nT (0.002 × expected) is flagged too.
                    if (magneticFieldStrength > geomagneticStrength*1.002f || magneticFieldStrength < geomagneticStrength*0.002f){
                        magneticFieldInterference = true;
                    }

                    // Reported on every successful update, whether or not the state changed.
                    compasschangeListener.onMagneticFieldInterference(magneticFieldInterference);
                }

            } else {
                // getRotationMatrix fails when the gravity vector cannot be used, and the heading
                // then falls back to 0.
                azimuth = 0f;
            }
        } else {
            azimuth = 0f;
            Log.i(LOG_TAG, "compass not found!");
        }
    }

    public boolean compassAvailable() {
        return magnetometer != null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void pause() {
        mSensorManager.unregisterListener(this);
    }

    public void resume() {
        if (accelerometer != null)
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (magnetometer != null)
            mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * Takes 20 readings of the shared heading 5 ms apart, blocking the caller for at least 100 ms.
     * Readings differ only if a sensor event arrives in between. They are then exponentially
     * smoothed by lowpass().
     */
    public float getAzimuthFilteredLo() {
        float[] azimuths = new float[20];
        for (int i = 0; i < azimuths.length; i++) {
            // raw heading in degrees, without the modify() smoothing
            azimuths[i] = (float) ((Math.toDegrees(azimuth) + 360) % 360);
            Log.v("Test", ""+azimuths[i]);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return lowpass(azimuths);
    }

    /**
     * Same sampling as the low-pass variant, but only 5 readings, passed to highpass().
     */
    public float getAzimuthFilteredHi() {
        float[] azimuths = new float[5];
        for (int i = 0; i < azimuths.length; i++) {
            azimuths[i] = (float) ((Math.toDegrees(azimuth) + 360) % 360);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return highpass(azimuths);
    }


    /**
     * Radians become degrees in [0, 360): -π/2 gives -90, then 270. Without a magnetometer it
     * returns 0. Otherwise each call advances modify()'s state, so the calling rate sets how fast
     * the output follows the sensor.
     */
    public float getAzimuth() {
        if (azimuth == null)
            azimuth = 0f;

        float azimuth = (float) ((Math.toDegrees(this.azimuth) + 360) % 360);

        return compassAvailable() ? modify(azimuth) : 0f;
    }

    /**
     * Returns radians with no conversion or smoothing.
     */
    public float getPureAzimuth() {
        if (azimuth == null)
            azimuth = 0f;


        return azimuth;
    }


    /**
     * Averages the degree values arithmetically, so readings of 359 and 1 give 180.
     */
    public float getAzimuthMean() {
        float[] azimuths = new float[20];
        for (int i = 0; i < azimuths.length; i++) {
            azimuths[i] = (float) ((Math.toDegrees(azimuth) + 360) % 360);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return arithmeticMean(azimuths);
    }

    private float arithmeticMean(float[] data) {
        float sum = 0.0f;
        for (float a : data)
            sum += a;

        return sum / data.length;
    }

    /**
     * Starts from the first sample and blends every sample, including the first, with weight 0.25.
     * Example: 100 then 120 gives 100, then 0.25·120 + 0.75·100 = 105.
     */
    private float lowpass(float[] samples) {
        float alpha = 0.25f;

        float result = samples[0];
        for (float sample : samples)
            result = alpha * sample + (1 - alpha) * result;

        return result;
    }

    /**
     * Each step is 0.25·(previous result + sample difference). With five constant samples of 200,
     * the result goes 200 → 50 → 12.5 → 3.125 → 0.78125.
     */
    private float highpass(float[] samples) {
        float alpha = 0.25f;

        float result = samples[0];
        for (int i = 1; i < samples.length; i++) {
            result = alpha * result + alpha * (samples[i] - samples[i - 1]);
        }
        return result;
    }


    /**
     * Exponential smoothing along the shorter arc between the stored and new heading.
     */
    private float modify(float newVal) {
        float timeFactor = SmoothFactorCompass;
        float threshold = SmoothThresholdCompass;

        // A raw difference under 180 means the shorter arc does not cross 0/360.
        if (Math.abs(newVal - oldCompass) < 180) {
            if (Math.abs(newVal - oldCompass) > threshold)
                oldCompass = newVal;
            else
                oldCompass = oldCompass + timeFactor * (newVal - oldCompass);
        } else {
            // The shorter arc crosses 0/360 and is 360 minus the raw difference. Example: old 350
            // and new 10 give 340 raw and a 20° arc. Since 350 > 10, the result is (350 + 0.05·20
            // + 360) % 360 = 351. Old 10 and new 350 give 10 − 0.05·20 = 9.
            if (360.0 - Math.abs(newVal - oldCompass) > threshold)
                oldCompass = newVal;
            else {
                if (oldCompass > newVal)
                    oldCompass = ((oldCompass + timeFactor * (((newVal + 360f - oldCompass) % 360f)) + 360f) % 360f);
                else
                    oldCompass = ((oldCompass - timeFactor * (((360f - newVal + oldCompass) % 360f)) + 360f) % 360f);
            }
        }

        return oldCompass;
    }

    /**
     * A null listener turns off the interference check in onSensorChanged.
     */
    public void setCompassChangeListener(MagneticFieldInterferenceListener compasschangeListener) {
        this.compasschangeListener = compasschangeListener;
    }

}
