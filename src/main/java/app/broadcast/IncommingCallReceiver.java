/*
 * Reacts to phone-state broadcasts. When a call rings or goes off-hook while BassService reports
 * music playing, it broadcasts activityMessage 24 on the "send_to_service_data" action and records
 * in MyPreference that a call stopped playback. When the phone returns to idle with that flag set,
 * it broadcasts 25 and then 12 and clears the flag. The idle messages are therefore sent only
 * after a call that found music playing.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.preference.MyPreference;
import app.radioservice.BassService;

public class IncommingCallReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing EXTRA_STATE makes state null; the equals call then throws, and the outer
            // catch swallows it.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (BassService.isMusicPlaying) {
                    Intent intentForService = new Intent(
                            "send_to_service_data");
                    intentForService.putExtra("activityMessage", 24);
                    context.sendBroadcast(intentForService);

                    // Persisting the flag lets the later IDLE broadcast know a call interrupted
                    // playback. RINGING followed by OFFHOOK can set it twice, which changes
                    // nothing.
                    MyPreference.getInstance(context).setMusicStopByCall(true);
                }
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (BassService.isMusicPlaying) {
                    Intent intentForService = new Intent(
                            "send_to_service_data");
                    intentForService.putExtra("activityMessage", 24);
                    context.sendBroadcast(intentForService);
                    MyPreference.getInstance(context).setMusicStopByCall(true);
                }
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                if (MyPreference.getInstance(context).getMusicStopByCall()) {
                    Intent intentForService = new Intent(
                            "send_to_service_data");
                    // Two separate intents are sent, 25 before 12. The flag is then cleared, so a
                    // repeated IDLE broadcast sends nothing.
                    intentForService.putExtra("activityMessage", 25);
                    context.sendBroadcast(intentForService);

                    Intent intentFor = new Intent(
                            "send_to_service_data");
                    intentFor.putExtra("activityMessage", 12);
                    context.sendBroadcast(intentFor);
                    MyPreference.getInstance(context).setMusicStopByCall(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
