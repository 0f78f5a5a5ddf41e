/*
 * Hosts the app's settings as a header-based PreferenceActivity. Headers come from an XML
 * resource, and isValidFragment limits which fragment classes they may open. The theme is applied
 * before the activity is created. A theme broadcast receiver is registered in onStart and
 * unregistered in onDestroy, and it recreates the activity so a newly chosen theme takes effect.
 */
package com.lorsatix.sajed.ptimes.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.AdvancedPrefsFragment;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.LocationPrefsFragment;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.PrayerPrefsFragment;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.Prefs1FragmentInner;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.ThemesPrefsFragment;
import com.lorsatix.sajed.ptimes.ui.preferences.fragments.TimeDatePrefsFragment;
import com.lorsatix.sajed.ptimes.utils.ThemeHelper;

import java.util.List;

/**
 * the activity hosts all the preference stuff we have in the app
 */
@SuppressWarnings("deprecation")
public class AppPreferenceActivity extends PreferenceActivity {
    public static final int REQUEST_CODE = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that views created during it use the
        // chosen theme.
        ThemeHelper.applyTheme(this);

        invalidateHeaders();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Android refuses to load any fragment for which this returns false, so a new preference
        // fragment named in the headers must be added here too.
        return PrayerPrefsFragment.class.getName().equals(fragmentName)
                || Prefs1FragmentInner.class.getName().equals(fragmentName)
                || ThemesPrefsFragment.class.getName().equals(fragmentName)
                || AdvancedPrefsFragment.class.getName().equals(fragmentName)
                || LocationPrefsFragment.class.getName().equals(fragmentName)
                || TimeDatePrefsFragment.class.getName().equals(fragmentName);
    }

    @Override

    public void onBuildHeaders(List<Header> target) {
        Log.d("--", "-->> loading headers");
        // The headers in this XML name fragment classes, which must pass isValidFragment to open.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }


    @Override
    protected void onStart() {
        super.onStart();
        ThemeHelper.registerBroadcastReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Recreating runs onCreate again, which applies the newly chosen theme.
                recreate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ThemeHelper.unregisterFromBroadcast(this);
        super.onDestroy();
    }
}
