/*
 * Counts its own constructor calls in shared preferences. With show true, once the count exceeds a
 * random threshold it forces the one-color setting, notification sound "1" and the dark theme,
 * resets the count, and shows a dialog whose image button opens a web page named in a string
 * resource; otherwise it adds one. With show false it resets a positive count to zero. All the
 * work runs in the constructor.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;

import java.util.Random;

public class VersionLimiter {

    private static final String TAG = "FreeVersionLimit";

    SharedPreferences prefs;
    public VersionLimiter(final Context context, boolean show) {
        prefs = AppPreferences.getPrefs(context);

        int limitValue = prefs.getInt(context.getString(R.string.prefs_app_limit_counter_key), 0);
        if(show) {
            // nextInt(13) + 7 is 7 to 19, drawn anew each call: a stored count of 8 fires on a
            // draw of 7 only, and from 20 on it always fires.
            int rand = new Random().nextInt(13) + 7;
            Log.v(TAG, "limitValue:" + limitValue + ", rand:" + rand);
            if (limitValue > rand) {
                // Each setting is written by its own apply; the counter reset below starts the
                // cycle over.
                prefs.edit().putBoolean(context.getString(R.string.pref_colors_one_color_key), true).apply();
                prefs.edit().putString(context.getString(R.string.pref_sounds_notification_sound_key), "1").apply();
                prefs.edit().putString(context.getString(R.string.pref_theme_settings_key), "0").apply();
                prefs.edit().putInt(context.getString(R.string.prefs_app_limit_counter_key), 0).apply();
                showDialog(context);
            } else {
                prefs.edit().putInt(context.getString(R.string.prefs_app_limit_counter_key), limitValue + 1).apply();
            }
        }else{
            Log.v(TAG, "limitValue:" + limitValue);
            if(limitValue > 0){
                prefs.edit().putInt(context.getString(R.string.prefs_app_limit_counter_key), 0).apply();
            }
        }

    }



    /**
     * The showcase layout, inflated with no parent, becomes the dialog's custom view; the OK
     * button only dismisses.
     */
    private void showDialog(final Context context) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.premium_showcase, null);

        layout.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse(context.getString(R.string.url_slideme));
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                context.startActivity(myIntent);
                Log.v("FreeVersionLimit", "Clicked");
            }
        });

		new AlertDialog.Builder(context).setTitle(context.getString(R.string.ui_premium_dialog_title)).setView(layout)
				.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
					}
				}).create().show();
    }
}
