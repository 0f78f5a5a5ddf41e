/*
 * Shows a toast on each broadcast it gets and, on a power-connected action with the screen-wake
 * preference set, acquires a wake lock that brightens and wakes the screen. Every other action
 * releases that lock if it is held. The lock lives in a static field, created on the first
 * broadcast and shared by all later ones.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.lorsatix.sajed.ptimes.model.AppPreferences;

public class OnBatteryChanged extends BroadcastReceiver {
    private static PowerManager.WakeLock screenLock;


    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback for a missing extra; both values are only logged.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1 );

        Log.v("OnBatteryChanged", "s:"+status+", cp:"+chargePlug + ", Test:"+intent.getAction());

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // One lock for all broadcasts, so the release branch sees the one acquired when plugged.
        if (screenLock == null) screenLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");


        // Any action other than power connected, not only a disconnect, takes the release branch.
        if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())){
            Log.v("OnBatteryChanged", "DEVICE IS PLUGGED!");

            Toast.makeText(context,"plugged!", Toast.LENGTH_SHORT).show();

            // Only while the Advanced setting keeps the screen on while charging.
            if (new AppPreferences(context).screenWakeWhilePlugged) screenLock.acquire();

        }else{
            Log.v("OnBatteryChanged", "DEVICE IS UNPLUGGED!");

            Toast.makeText(context,"unplugged!", Toast.LENGTH_SHORT).show();

            // Releasing a lock that is not held throws, which happens when power was connected
            // while the preference was off.
            if(screenLock.isHeld())
                screenLock.release();

        }
    }
}
