/*
 * Keeps a few ad-related values in the app's default shared preferences through one shared
 * instance: an int under "time" and a long under "prev". It also reads an int under "count", which
 * this class never writes but HistoryPref.setCount does. Each save opens a fresh editor and
 * commits synchronously.
 */
package Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {

	Context context;
	private static AdPreference instance = null;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;

	private AdPreference(Context context) {
		if (context != null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			this.context = context;
		}
	}

	/**
	 * Rebuilds the instance when none exists or when its stored context is null, so an instance
	 * first made with a null context is replaced once a real context arrives.
	 */
	public static AdPreference getInstance(Context context) {
		if (instance == null || instance.context == null) {
			instance = new AdPreference(context);
		}

		return instance;
	}



	/**
	 * Clears every key in the default preferences, including the favourites and the HistoryPref
	 * values, because all three classes share that one file.
	 */
	public void ClearPref() {
		editor = mPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public void save_time(int time){
		editor = mPreferences.edit();
		editor.putInt("time",time);
		editor.commit();
	}

	public int get_saved_time(){
		return mPreferences.getInt("time",0);
	}

	public void save_prev_time(long prev){
		editor = mPreferences.edit();
		editor.putLong("prev",prev);
		editor.commit();
	}


	public long get_prev_time(){
		return mPreferences.getLong("prev",0);
	}

	public int Getcount(){
		return mPreferences.getInt("count",0);
	}
}
