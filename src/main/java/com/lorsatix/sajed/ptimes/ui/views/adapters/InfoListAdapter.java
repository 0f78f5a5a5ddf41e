/*
 * Screen that lists the stored location settings as title and details rows: place and coordinates,
 * qibla direction, daylight saving, and the fajr and asr methods. The rows are rebuilt from
 * AppPreferences on every resume. The search menu action shows a spinner and asks for a device
 * location. A result is saved, the list is refreshed and alarms are rescheduled. Without location
 * permission it requests permission instead and runs the search again once permission is granted.
 */
package com.lorsatix.sajed.ptimes.ui.views.adapters;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ListActivity;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.location.MyLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoListAdapter extends ListActivity {

	private View mContentView;
	private View mLoadingView;
	private int mShortAnimationDuration;
	private InfoListAdapter infoList;

	@Override
	protected void onResume() {
		super.onResume();
		fillLayout();
		// The location callback posts to the UI thread through this reference, so it is set before
		// any search can start.
		infoList = this;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_details);
		// From API 14 the home button is enabled, and its android.R.id.home selection finishes the
		// activity.
		if (Build.VERSION.SDK_INT > 13) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.setHomeButtonEnabled(true);
        }

		mLoadingView = findViewById(R.id.loading_spinner);
		// The spinner stays hidden until a location search starts.
		mLoadingView.setVisibility(View.GONE);

		// Retrieve and cache the system's default "short" animation time.
		mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

        AppPreferences prefs = new AppPreferences(this);
        TextView tv = (TextView) findViewById(R.id.loactionDetails_lastUpdate_TextView);
        tv.setText(prefs.lastUpdate);
	}

	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v("InfoListView", "Option Clicked:" + item.toString());

		int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        else if (itemId == R.id.menu_search) {
            searchLocation();
            return true;
        }
		else {
            return super.onOptionsItemSelected(item);
        }
	}

	private void searchLocation() {
        // The spinner shows before the permission check; each exit path below hides it again.
        mLoadingView.setVisibility(View.VISIBLE);
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(final Location location) {
                // A null location only hides the spinner.
                if (location != null) {
                    // Views and toasts are touched only inside runOnUiThread, so the result may
                    // arrive on any thread.
                    infoList.runOnUiThread(new Runnable() {
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                            Toast.makeText(
                                    infoList,
                                    "Location:(" + location.getLatitude()
                                            + "," + location.getLongitude()
                                            + ")", Toast.LENGTH_SHORT
                            ).show();

                            MyLocation.setLocation(location.getLatitude(),
                                    location.getLongitude(), InfoListAdapter.this);
                            // fillLayout runs after setLocation and reads coordinates from a new
                            // AppPreferences, so the rows show what setLocation stored.
                            fillLayout();

                            // reset alarms according to new location
                            EventsController myEvents =
                                    new EventsController(getApplicationContext());
                            // Prayer alarms depend on the location, so they are scheduled again
                            // using the application context.
                            myEvents.setEventsAlarms();
                        }
                    });

                } else {
                    infoList.runOnUiThread(new Runnable() {
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                }

            }
        };
        MyLocation myLocation;
        try {
            myLocation = new MyLocation(this);
        } catch (SecurityException e) {
            // No location permission yet: the search runs again once it is granted.
            mLoadingView.setVisibility(View.GONE);
            MyLocation.requestPermission(this);
            return;
        }
        myLocation.getLocation(locationResult);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted result reruns the search; a denial leaves the spinner hidden.
		if (MyLocation.permissionGranted(requestCode, grantResults)) searchLocation();
	}

	private void showFrame() {
		final View mContentView = findViewById(R.id.overlay);

		// Dims the overlay with black at alpha 0xb4 (180 of 255) over a centred 150 by 80 px box;
		// tapping it hides it again.
		mContentView.setBackgroundColor(0xb4000000);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100 * 3 / 2,
				80, Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
		mContentView.setLayoutParams(lp);
		mContentView.invalidate();
		mContentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoListAdapter.this.hideFrame();
			}
		});
	}

	private void hideFrame() {
		View mContentView = findViewById(R.id.overlay);
		// Only the background is cleared; the size and click listener set by showFrame stay in
		// place.
		mContentView.setBackgroundColor(Color.TRANSPARENT);
		mContentView.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info_activity, menu);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	private void fillLayout() {

		// SimpleAdapter binds keys to views by position: "title" goes to text1 and "details" to
		// text2.
		String[] from = { "title", "details" };
		int[] to = { R.id.text1, R.id.text2 };
        AppPreferences prefs = new AppPreferences(this);
        String city;
        // The placeholder "n/a" shows as an empty city, leaving just the coordinates in brackets.
        if (prefs.cityName.equals("n/a"))
		{
            city = "";
		}
		else city = prefs.cityName;

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		Map<String, String> item;

		item = new HashMap<String, String>();
		item.put("title", getString(R.string.pref_screen_location_title));
		// Coordinates use four decimals in the default locale, so 12.3456789 appears as 12.3457.
		item.put("details", city
				+ " ("
				+ String.format("%.4f", prefs.latitude)
				+ ", "
				+ String.format("%.4f", prefs.longitude) + ")");
		data.add(item);
		Log.v("InfoListAdapter", "> > > " + prefs.latitude + ", "
				+ prefs.longitude);

		item = new HashMap<String, String>();
		item.put("title", getString(R.string.pref_screen_qibla_title));
		item.put("details", prefs.qiblaDirection + "");
		data.add(item);

		item = new HashMap<String, String>();
		item.put("title", getString(R.string.pref_city_daylight_title));
		item.put("details", prefs.useDST ? "Yes" : "No");
		data.add(item);

		item = new HashMap<String, String>();
		item.put("title", getString(R.string.pref_city_fajr_method_title));
		// The stored method is a numeric string used as an array index; non-numeric text or an
		// out-of-range index throws here.
		item.put("details",
			getResources().getStringArray(R.array.fajr_methods)[Integer
					.parseInt(prefs.fajrMethod)]
        );
		data.add(item);

		item = new HashMap<String, String>();
		item.put("title", getString(R.string.pref_city_asr_method_title));
		item.put("details",
			getResources().getStringArray(R.array.asr_methods)[Integer
					.parseInt(prefs.asrMethod)]
        );
		data.add(item);

		// Providing simple adapter to hold the list row elements
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.info_row,
				from, to);
		// Each call swaps in a freshly built adapter, so the rows match the current preferences.
		setListAdapter(null);
		setListAdapter(adapter);
	}

}
