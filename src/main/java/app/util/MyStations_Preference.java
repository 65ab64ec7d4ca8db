package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.bean.CurrentPlayListBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores the user's own stations as one JSON array string under the "my_stations" key of the
 * default shared preferences, as FavouritePreference stores the favourites.
 */
public class MyStations_Preference {

	private static MyStations_Preference instance = null;
	private Context context;
	private SharedPreferences mPreference;
	private static final String MY_STATIONS = "my_stations";

	/**
	 * With a null context nothing is set, and getInstance builds a new instance on its next call.
	 */
	private MyStations_Preference(Context context) {
		if (context != null) {
			mPreference = PreferenceManager.getDefaultSharedPreferences(context);
			this.context = context;
		}
	}

	public static MyStations_Preference getInstance(Context context) {
		if (instance == null || instance.context == null) {
			instance = new MyStations_Preference(context);
		}

		return instance;
	}

	private void saveStations(ArrayList<CurrentPlayListBean> stations) {
		// The whole list is written again on each change. commit writes before returning.
		mPreference.edit().putString(MY_STATIONS, new Gson().toJson(stations)).commit();
	}

	public void addStation(Context context, CurrentPlayListBean model) {
		ArrayList<CurrentPlayListBean> stations = getStations(context);
		if (stations == null) {
			stations = new ArrayList<CurrentPlayListBean>();
		}
		// The new station is appended even when an equal one is already stored.
		stations.add(model);
		saveStations(stations);
	}

	/**
	 * Removes only the first equal station; if none has been saved yet, nothing is written.
	 */
	public void removeStation(Context context, CurrentPlayListBean model) {
		ArrayList<CurrentPlayListBean> stations = getStations(context);
		if (stations != null) {
			// This depends on CurrentPlayListBean.equals; when nothing matches, the list is saved
			// unchanged.
			stations.remove(model);
			saveStations(stations);
		}
	}

	/**
	 * Returns null, not an empty list, when no station has been saved.
	 */
	public ArrayList<CurrentPlayListBean> getStations(Context context) {
		// This check keeps the null result apart from an empty saved list, which is returned as an
		// empty list.
		if (!mPreference.contains(MY_STATIONS)) {
			return null;
		}
		CurrentPlayListBean[] stations = new Gson().fromJson(mPreference.getString(MY_STATIONS, null), CurrentPlayListBean[].class);
		// The array is copied into an ArrayList because Arrays.asList gives a fixed size and
		// callers add to or remove from the result.
		return new ArrayList<CurrentPlayListBean>(Arrays.asList(stations));
	}
}
