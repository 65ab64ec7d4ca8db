/*
 * A screen with two taps: back closes it, and the clear item empties the favourites and confirms
 * with a short toast.
 */
package stw.bachataradio21;

import Preferences.HistoryPref;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.radio.maghreb.R;

/**
 * Settings: empties the favourites.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_clear_favourites).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear_favourites:
                // HistoryPref's clear empties what FavouritePreference reads: MainScreenTest sees
                // getFavourites return null after this tap.
                HistoryPref.getInstance(this).clear();
                Toast.makeText(this, "Favoris supprimés", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
