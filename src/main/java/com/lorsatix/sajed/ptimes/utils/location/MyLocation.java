/*
 * Obtains the device position and stores it as the app's city location. The instance caches a
 * best-provider fix from construction and, between resume() and pause(), copies provider updates
 * into its coordinate fields. getLocation(LocationResult) makes a one-shot request. It starts a
 * GPS or network listener, and the first fix cancels the timer and goes to the callback. After 20
 * seconds the timer falls back to the newest last-known fix or null. checkLocation() chains these
 * into setLocation(), which writes the coordinates to preferences and resolves a city name on a
 * background task.
 */
package com.lorsatix.sajed.ptimes.utils.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.ui.activities.InfoView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
* use:
	MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		@Override
		public void gotLocation(Location loc) {
			//Got the location!
		}
	};
	MyLocation myLocation = new MyLocation(activity);
	myLocation.getLocation(locationResult);
* */
public class MyLocation implements LocationListener {

    Activity mActivity;
    Timer timer1;
    /**
     * Callback of the latest getLocation(LocationResult) call. Both one-shot listeners and the
     * timer task deliver to it, so a newer call redirects results still pending.
     */
    LocationResult locationResult;
    /**
     * Set by getLocation(LocationResult) and read later by GetLastLocation to decide which
     * last-known fixes to query.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    private LocationManager locationManager;
    private String provider;

    /**
     * Assigned only in the constructor. onLocationChanged updates lat/lng but not this field,
     * because its parameter shadows it. So getLocation() returns coordinates only when
     * construction found a cached fix.
     */
    private Location location;
    private String latituteField;
    private String longitudeField;
    private double lng;
    private double lat;


    /**
     * The same code is checked by permissionGranted to recognise the answer to requestPermission.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1555;

    /**
     * An empty Criteria with enabledOnly false may select a provider that is currently off. If no
     * provider or no cached fix exists, both string fields get a placeholder text and location
     * stays null.
     */
    public MyLocation(Activity activity) throws SecurityException {
        mActivity = activity;

        // Get the location manager
        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();
        // get the best provider (GPS or Network)
        provider = locationManager.getBestProvider(criteria, false);
        // the last known location of this provider
        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
        }

        if (location != null) {
            Log.v("MyLocation", "> >> > >> NET accuracy " + location.getAccuracy());
            System.out.println("Provider [" + provider + "] has been selected.");
            // Fills the string and numeric coordinate fields from the cached fix.
            onLocationChanged(location);
        } else {
            Log.v("MyLocation", "> >> > >> Location Not found");
            latituteField = "Location not available";
            longitudeField = "Location not available";
        }
    }

    public String getLatitude() {
        return latituteField;
    }

    public String getLongitude() {
        return longitudeField;
    }

    public void resume() throws SecurityException {
        // Updates come at most every 800 ms and after 1 m of movement, and go to this object's
        // onLocationChanged.
        locationManager.requestLocationUpdates(provider, 800, 1, this);
    }

    public void pause() throws SecurityException {
        // Stops only the updates started by resume(), not the one-shot listeners.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        latituteField = String.valueOf(location.getLatitude());
        longitudeField = String.valueOf(location.getLongitude());
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(mActivity, "Enabled new provider " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(mActivity, "Disabled provider " + provider, Toast.LENGTH_SHORT).show();
    }

    public double[] getLocation() {
        if (location != null) {
            double[] ret = new double[2];
            ret[0] = lat;
            ret[1] = lng;
            return ret;
        } else
            return null;
    }

    public void refreshLocation() throws SecurityException {
        Intent intent = new Intent(mActivity, InfoView.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The single update is delivered through a one-shot PendingIntent that opens InfoView, not
        // to this object, so the log below shows the older cached fix.
        locationManager.requestSingleUpdate(provider, pendingIntent);
        if (location != null)
            Log.v("MyLocation", "> >> > >> GPS accuracy" + location.getAccuracy());
    }

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Returns false only when no location manager or no provider is enabled; true does not mean
     * listeners were started, since a permission request may be sent instead. Once listeners are
     * started, the timer still delivers a result after 20 seconds.
     */
    public boolean getLocation(LocationResult result) {

        //I use LocationResult callback class to pass location value from MyLocation to user code.
        locationResult = result;
        // Fetched again in case the constructor could not obtain the service.
        if (locationManager == null)
            locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;

        //exceptions will be thrown if provider is not permitted.
        try {
            // If a check throws, the flags keep their earlier values (false on a first call),
            // which can end in the false return below.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.v("MyLocation", "GPS enabled=" + gps_enabled + ", Ntework enabled=" + network_enabled);
        //don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled)
            return false;

        // On API 23+ with neither permission, it only asks and returns true without starting
        // listeners or the timer. The caller must call again after permissionGranted confirms the
        // answer.
        if (Build.VERSION.SDK_INT >= 23 &&
                ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermission(mActivity);
            return true;
        } else {
            // Before Android 12 the GPS provider needs the fine permission; coarse alone uses the
            // network.
            if (Build.VERSION.SDK_INT < 31 && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                gps_enabled = false;

            // Only one listener runs, with GPS preferred. Minimum time and distance of 0 mean the
            // first available fix ends the request.
            if (gps_enabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
            } else if (network_enabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            }


        }


        // A new Timer each call; the old one is cancelled, so only the latest request is answered.
        if (timer1 != null) timer1.cancel();
        timer1 = new Timer();
        // A fallback after 20000 ms, cancelled by whichever listener delivers first.
        timer1.schedule(new GetLastLocation(), 20000);
        return true;
    }

    /**
     * Asks for the location permissions; the answer comes back to the activity's
     * onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
     */
    public static void requestPermission(Activity activity) {
        activity.requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * True when the answer to requestPermission grants at least one of the two permissions.
     */
    public static boolean permissionGranted(int requestCode, int[] grantResults) {
        // Another request code means the answer belongs to something else. Any single granted
        // entry, fine or coarse, is enough.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) return false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    /**
     * Uses the constructor's cached fix at once when present; otherwise it starts a fresh request.
     * A null result from the timer stores nothing.
     */
    public void checkLocation() {
        double[] latLng = getLocation();
        if (latLng != null) {
            Log.v("MyLocation", "checkLocation>> --GPS--");
            setLocation((float) latLng[0], (float) latLng[1], mActivity);
        } else
            //Request a fresh location fix
            getLocation(new LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    Log.v("MyLocation", "checkLocation>> --GPS-- got!");
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        setLocation((float) latitude, (float) longitude, mActivity);
                    }
                }
            });
    }

    public static void setLocation(double latitude, double longitude, Context context) {

        // The coordinates are narrowed to float both here and in checkLocation.
        SharedPreferences sharedPref = AppPreferences.getPrefs(context);
        final String latKey = context.getString(R.string.pref_city_latitude_key);
        final String lngKey = context.getString(R.string.pref_city_longitude_key);
        final String cityNameKey = context.getString(R.string.pref_city_name_key);

        Log.v("MyLocation", "checkLocation>> Lat:" + latitude + ", Lng:" + longitude);

        // Two separate edits, each applied asynchronously. The city name is written later, so
        // readers can briefly see new coordinates with the previous name.
        sharedPref.edit().putFloat(latKey, (float) latitude).apply();
        sharedPref.edit().putFloat(lngKey, (float) longitude).apply();

        // Geocoding can block on the network, so it runs in doInBackground. onPostExecute runs on
        // the main thread and stores the result, which may be null when the address has no
        // locality.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return checkLocationName(latitude, longitude, context);
            }

            @Override
            protected void onPostExecute(String name) {
                super.onPostExecute(name);

                sharedPref.edit().putString(cityNameKey, name).apply();
            }
        }.execute();
    }

    private static String checkLocationName(double latitude, double longitude, Context context) {
        // Stays "n/a" when there is no network, no address is returned, or the lookup throws an
        // IOException.
        String name = "n/a";
        if(isNetworkAvailable(context)){
            Log.v("MyLocation", "checkLocationName>> latitude:" + latitude + ", longitude:" + longitude);
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one address and takes its locality.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0)
                    name = addresses.get(0).getLocality();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return name;
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts as available, whether or not it is actually connected.
        return activeNetworkInfo != null;
    }


    /**
     * The first GPS fix cancels the fallback timer, hands the fix to the callback and removes both
     * listeners, so only one result is delivered per request.
     */
    private LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) throws SecurityException {
            timer1.cancel();
            locationResult.gotLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(locationListenerNetwork);
            Log.v("MyLocation", "GPS location=" + location.getLatitude() + ", " + location.getLongitude());
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Mirror of the GPS listener for the network provider; it also removes the GPS listener.
     */
    private LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) throws SecurityException {
            timer1.cancel();
            locationResult.gotLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(locationListenerGps);
            Log.v("MyLocation", "NETWORK location=" + location.getLatitude() + ", " + location.getLongitude());
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Runs on the Timer's own thread, so in this path gotLocation is called off the main thread.
     * It removes both listeners first so that no late fix is delivered after the fallback.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() throws SecurityException {
            locationManager.removeUpdates(locationListenerGps);
            locationManager.removeUpdates(locationListenerNetwork);

            Location net_loc = null;
            Location gps_loc = null;
            if (gps_enabled)
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // Keeps the fix with the larger getTime: GPS at 1000 ms and network at 2000 ms
                // delivers the network fix.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }

            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }
            // Neither provider had a last-known fix, so the callback must handle null.
            locationResult.gotLocation(null);
        }
    }

}
