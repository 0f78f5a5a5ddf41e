/*
 * Reads charging status and plug source from the broadcast and logs whether the battery is
 * charging or full and whether power comes over USB or AC, then checks the action for power
 * connected or disconnected.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

public class PowerConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback for a missing extra and matches none of the BatteryManager constants,
        // so every flag then logs false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);


        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        Log.v("PowerConnectionReceiver", "Status::"+status+", usbCharge:"+usbCharge+", acCharge:"+acCharge+", isCharging:"+isCharging);

        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){

        }else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){

        }
    }
}
