package com.lorsatix.sajed.ptimes.utils.location;

/**
 * An interface to implement on the class that receives isInterfering or magneticField strength data.
 */
public interface MagneticFieldInterferenceListener {
    /**
     * Set interference state
     * @param isInterfering true if device's magneticField is interfering with the magnetometer.
     */
    void onMagneticFieldInterference(boolean isInterfering);
}
