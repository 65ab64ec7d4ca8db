/*
 * The pending Runnable and its Handler are static, so a timer outlives the activity being finished
 * or recreated, and a reopened screen reads its status from that same field. Start parses the
 * minutes, saves them through AdPreference so the field is prefilled next time, schedules the
 * broadcast and closes the screen. Cancel removes the pending Runnable.
 */
package stw.bachataradio21;

import Preferences.AdPreference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.radio.maghreb.R;

/**
 * Sleep timer: after the chosen number of minutes the local "sleeper_time_broadcast" is sent,
 * which stops playback. The timer runs on the main looper, so it outlives this screen.
 */
public class TimerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound to the main looper rather than to any instance of this activity, so the delayed post
     * is kept after finish.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a broadcast is pending; run clears it before sending, so the screen
     * then reads no timer.
     */
    private static Runnable sleeper;

    EditText et_minutes;
    TextView tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        et_minutes = (EditText) findViewById(R.id.et_minutes);
        tv_status = (TextView) findViewById(R.id.tv_status);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_start).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        int minutes = AdPreference.getInstance(this).get_saved_time();
        // Only a positive saved value is shown; otherwise the field stays empty.
        if (minutes > 0) {
            et_minutes.setText(String.valueOf(minutes));
        }
        tv_status.setText(sleeper != null ? "Minuterie en cours" : "Aucune minuterie");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start:
                int minutes;
                try {
                    // Blank or non-numeric text such as "abc" throws and falls to 0, which the
                    // check below rejects with a toast.
                    minutes = Integer.parseInt(et_minutes.getText().toString().trim());
                } catch (NumberFormatException e) {
                    minutes = 0;
                }
                if (minutes <= 0) {
                    Toast.makeText(this, "Veuillez entrer un nombre de minutes", Toast.LENGTH_SHORT).show();
                    break;
                }
                AdPreference.getInstance(this).save_time(minutes);
                // The Runnable keeps this context until it fires, long after finish below, so the
                // application context is given rather than the activity.
                startTimer(getApplicationContext(), minutes);
                Toast.makeText(this, "La radio s'arrêtera dans " + minutes + " min", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.tv_cancel:
                cancelTimer();
                tv_status.setText("Aucune minuterie");
                break;
        }
    }

    static void startTimer(final Context context, int minutes) {
        // Cancelling first keeps at most one timer: starting 30 minutes and then 10 fires once,
        // after 10.
        cancelTimer();
        sleeper = new Runnable() {
            @Override
            public void run() {
                sleeper = null;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sleeper_time_broadcast"));
            }
        };
        // The long literal makes the product long: 45 minutes gives 2,700,000 ms.
        handler.postDelayed(sleeper, minutes * 60000L);
    }

    static void cancelTimer() {
        if (sleeper != null) {
            handler.removeCallbacks(sleeper);
            sleeper = null;
        }
    }
}
