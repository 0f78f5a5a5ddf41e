/*
 * Shows the stored location and prayer-time settings and lets the user refresh the location.
 * showDetails reads a fresh AppPreferences on each resume and after each new fix, so the text
 * views reflect what was last saved. The button runs requestLocation, which either gets a fix
 * through MyLocation or asks for the permission when MyLocation's constructor throws
 * SecurityException. onRequestPermissionsResult then retries once coarse or fine location is
 * granted.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.location.MyLocation;

public class InfoView extends Activity {
    /**
     * These views are bound once in onCreate, and showDetails writes to them, so it must not run
     * before onCreate.
     */
    TextView locationText;
    TextView dstText;
    TextView qiblaDirectionText;
    TextView fajrMethodText;
    TextView asrMethodText;
    TextView lastUpdateText;

    Button editPrefsButton;

    @Override
    protected void onResume() {
        super.onResume();
        showDetails();
    }

    private void showDetails() {
        String locText;
        AppPreferences prefs = new AppPreferences(this);

        // The "n/a" placeholder city becomes an empty string, so only the coordinates show; for
        // example, latitude 21.42 and longitude 39.83 give " (21.4200,39.8300)".
        locText = (prefs.cityName.equals("n/a")) ? "" : prefs.cityName;
        locText = String.format("%s (%.4f,%.4f)", locText, prefs.latitude, prefs.longitude);
        locationText.setText(locText);
        qiblaDirectionText.setText(String.format("%s", prefs.qiblaDirection));

        dstText.setText((prefs.useDST) ? "Yes" : "No");
        String[] fajrMs = getResources().getStringArray(R.array.fajr_methods);
        String[] asrMs = getResources().getStringArray(R.array.asr_methods);
        // fajrMethod and asrMethod are stored as index strings into the resource arrays, so a
        // value that does not parse or exceeds the array length throws here.
        fajrMethodText.setText(fajrMs[Integer.parseInt(prefs.fajrMethod)]);
        asrMethodText.setText(asrMs[Integer.parseInt(prefs.asrMethod)]);
        lastUpdateText.setText(prefs.lastUpdate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);

        locationText = (TextView) findViewById(R.id.locationText);
        dstText = (TextView) findViewById(R.id.dstText);
        qiblaDirectionText = (TextView) findViewById(R.id.qiblaText);
        fajrMethodText = (TextView) findViewById(R.id.fajrMethodText);
        asrMethodText = (TextView) findViewById(R.id.asrMethodText);
        lastUpdateText = (TextView) findViewById(R.id.lastUpdateText);

        editPrefsButton = (Button) findViewById(R.id.editPrefsButton);

        editPrefsButton.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocation();
                    }

                }
        );
    }

    /**
     * A fix is stored and shown, and the alarms follow it; a null location is ignored. Without the
     * location permission it asks for it first.
     */
    private void requestLocation() {
        MyLocation myLoc;
        try {
            // MyLocation's constructor signals a missing permission by throwing SecurityException.
            // The request is made and this attempt ends, and the retry comes from
            // onRequestPermissionsResult.
            myLoc = new MyLocation(this);
        } catch (SecurityException e) {
            MyLocation.requestPermission(this);
            return;
        }
        myLoc.getLocation(new MyLocation.LocationResult() {
            @Override
            public void gotLocation(final Location location) {
                if(location != null){
                    Log.v("|>> >> >>", "||>>||>>||"+
                            "accuracy: " + location.getAccuracy() + " || " +
                            "provider:" + location.getProvider());
                    // The fallback timer calls back off the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The fix is saved first, because showDetails reads its values back
                            // from the saved preferences, and the alarms are set afterwards.
                            MyLocation.setLocation(location.getLatitude(), location.getLongitude(), InfoView.this);
                            showDetails();
                            new EventsController(getApplicationContext()).setEventsAlarms();
                        }
                    });
                }
            }
        });
       }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false, so an empty result leads to no retry.
        boolean permissionGranted = false;
        for(int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if(permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Each permission is judged by its own result; either one granted is enough.
                permissionGranted |= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }else if(permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionGranted |= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        // The retry goes back through requestLocation, so a fix is fetched right after the grant.
        if(permissionGranted){
            requestLocation();
        }
    }
}
