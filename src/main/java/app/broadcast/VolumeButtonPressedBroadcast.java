/*
 * Relays any broadcast it receives as an in-app "vol_changed" broadcast through
 * LocalBroadcastManager, ignoring the incoming intent's contents, so in-process listeners only
 * need to register locally.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class VolumeButtonPressedBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("vol_changed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                broadCastIntent);
    }
}
