/*
 * Applies the theme saved in default shared preferences to activities and lets open activities
 * learn of a change. applyTheme maps the stored code to a style and sets it;
 * checkCurrentThemeApplied compares the entry name of the activity's live theme, read through
 * reflection, with that of the saved style. Activities register a receiver kept in a static
 * SparseArray under their hashCode, broadcastTheChanges sends one local broadcast that reaches
 * every registered receiver, and unregisterFromBroadcast must get the same activity so that key
 * finds the receiver again.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.AttrRes;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import com.lorsatix.sajed.ptimes.R;

import java.lang.reflect.Field;

public class ThemeHelper {


    private static String themeChangeAction = "ACTION_THEME_CHANGED";

    /**
     * Static, so entries outlive their activities until unregisterFromBroadcast removes them.
     */
    private static SparseArray<BroadcastReceiver> themeUpdateReceivers = new SparseArray<>();
    private static String TAG = "ThemeHelper";

    /**
     * Must run before the activity inflates its views for the style to take effect; a missing
     * preference falls back to "0", the dark style.
     */
    public static void applyTheme(Activity context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String theme = prefs.getString(context.getString(R.string.pref_theme_settings_key), "0");
        context.setTheme(getThemeId(theme));
        Log.d(TAG, "-->> adding: "+context.hashCode()+","+context.getLocalClassName());
    }

    /**
     * Only "0" and "1" are valid; any other stored value throws, and no caller here catches it.
     */
    private static int getThemeId(String theme){
        switch(theme){
            case "0":
                return R.style.AppThemeDark;
            case "1":
                return R.style.AppThemeLight;
            default:
                throw new AndroidRuntimeException("invalid theme code");
        }
    }

    /**
     * True when the live theme's entry name equals the saved style's, e.g. AppThemeLight against
     * AppThemeLight; an unreadable theme id yields Theme.DeviceDefault, which matches neither
     * style, so the result is false.
     */
    public static boolean checkCurrentThemeApplied(Context context){
        Log.d("ThemeHelper", "current theme: "+getThemeName(context, context.getTheme()));
        Log.d("ThemeHelper", "saved theme: "+context.getResources().getResourceEntryName(getThemeId(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_settings_key), "0"))));
        return getThemeName(context, context.getTheme()).equals(context.getResources().getResourceEntryName(getThemeId(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_settings_key), "0"))));
    }

    private static String getThemeName(Context context, Resources.Theme theme) {
        int themeId = getThemeResId(theme);
        if (themeId == 0) {
            return "Theme.DeviceDefault";
        }

        // From API 21 the theme's own Resources resolve the id; below that, the context's.
        if(Build.VERSION.SDK_INT >= 21){
            return theme.getResources().getResourceEntryName(themeId);
        }else{
            return context.getResources().getResourceEntryName(themeId);
        }
    }

    /**
     * Reads the private mThemeResId field by reflection, from API 24 through the mThemeImpl
     * wrapper; any failure, such as a renamed field, returns 0.
     */
    private static int getThemeResId(Resources.Theme theme) {
        try {
            if (Build.VERSION.SDK_INT < 24) {
                // Pre-N returns the theme directly, so we can use reflection
                Field f = theme.getClass().getDeclaredField("mThemeResId");
                if (!f.isAccessible()) f.setAccessible(true);
                return f.getInt(theme);
            }

            // In N, it's wrapped in a ThemeImpl object, so we have to dig deeper
            Field themeImplF = theme.getClass().getDeclaredField("mThemeImpl");
            if (!themeImplF.isAccessible()) themeImplF.setAccessible(true);
            Object themeImpl = themeImplF.get(theme);

            Field f = themeImpl.getClass().getDeclaredField("mThemeResId");
            if (!f.isAccessible()) f.setAccessible(true);
            return f.getInt(themeImpl);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the raw data word of the resolved attribute, which is the packed color when attr
     * resolves to a color; the true flag follows references to the final value.
     */
    public static int getColor(Context context, @AttrRes int attr){
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static void registerBroadcastReceiver(Activity context, BroadcastReceiver receiver){
        // The activity's hashCode is the key unregisterFromBroadcast later uses to find this
        // receiver.
        themeUpdateReceivers.put(context.hashCode(), receiver);
        Log.d(TAG, "-->> registered: "+context.hashCode()+", "+context.getLocalClassName()+", size: "+themeUpdateReceivers.size() );
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(themeChangeAction));
    }

    public static void unregisterFromBroadcast(Activity context){
        Log.d(TAG, "-->> unregistered: "+context.hashCode()+", "+context.getLocalClassName() );
        // Unregisters first, then drops the map entry so the static array no longer holds the
        // receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(themeUpdateReceivers.get(context.hashCode()));
        themeUpdateReceivers.remove(context.hashCode());
    }

    /**
     * Every registered receiver gets the intent, the sender's own included if it registered one.
     */
    public static void broadcastTheChanges(Activity context){
        Log.d(TAG, "-->> broadcast from: "+context.hashCode()+", "+context.getLocalClassName() );
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(themeChangeAction));
    }
}
