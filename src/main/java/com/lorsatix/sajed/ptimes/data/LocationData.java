/*
 * Package-private contract for coordinates, calculation method codes, timezone offset and DST
 * flag.
 */
package com.lorsatix.sajed.ptimes.data;

interface LocationData {

    double getLatitude();

    double getLongitude();

    int getFajrAndIshaaMethod();

    int getAsrMethod();

    float getTimezone();

    boolean isDST();

}
