package com.lorsatix.sajed.ptimes.utils.location;

/**
 * An interface to implement on the class that receives geocode get from coordinates.
 */
public interface GeocodeListener {

    /**
     * Get geocode name
     * @param geocodeName the city name
     */
    void onCityNameFound(String geocodeName);
}
