package uk.co.ixbeza.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.co.ixbeza.app.utils.InGameEvents;

/**
 * Receives ACTION_BATTERY_LOW and ACTION_BATTERY_OKAY. A low battery sets BATTERY_LEVEL_LOW, asks
 * for the low battery warning and passes the broadcast on locally; an okay battery clears the flag.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean low = Intent.ACTION_BATTERY_LOW.equals(intent.getAction());
        context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).edit().putBoolean("BATTERY_LEVEL_LOW", low).apply();
        if (low) {
            InGameEvents.setLowBatteryWarningRequired(true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        }
    }
}
