/*
 * Wraps the default shared preferences in a singleton holding a counter, the last album URL, a
 * no-ads flag and a preset position, and each setter commits synchronously. It shares its file
 * with AdPreference and FavouritePreference. "count" is therefore the same value
 * AdPreference.Getcount reads, and clear() removes the favourites list that FavouritePreference
 * keeps under "fav".
 */
package Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HistoryPref {

	private Context context;
	private static HistoryPref instance = null;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;
	public final String PRESET_POSITION = "preset_position";
	public final String NO_ADS = "no_ads";

	public int getCount() {
		return mPreferences.getInt("count",0);
	}

	public void setCount(int count) {
		editor = mPreferences.edit();
		editor.putInt("count", count);
		editor.commit();
	}

	private HistoryPref(Context context) {
		if (context != null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			this.context = context;
		}
	}

	public static HistoryPref getInstance(Context context) {
		if (instance == null || instance.context == null) {
			instance = new HistoryPref(context);
		}

		return instance;
	}


	private static final String ALBUM_URL = "album_url";

	public void Set_Last_Album_Url(String url){
		editor = mPreferences.edit();
		editor.putString(ALBUM_URL,url);
		editor.commit();
	}

	public String Get_Last_Album_Url() {
		// Returns the string "0" when no URL has been saved.
		return mPreferences.getString(ALBUM_URL,"0");
	}

	private static final String FAVORITES = "fav";

	public void clear(){
		editor = mPreferences.edit();
		editor.remove(FAVORITES);
		// Uses apply, which writes in the background, unlike the synchronous commits elsewhere
		// here.
		editor.apply();
	}

		public void SetNoAds(boolean ads){
			editor = mPreferences.edit();
			editor.putBoolean(NO_ADS,ads);
			editor.commit();
		}

		public boolean GetNoAds(){
			return mPreferences.getBoolean(NO_ADS, false);
		}

	public void savepreset(int position){
		editor = mPreferences.edit();
		editor.putInt(PRESET_POSITION,position);
		editor.commit();
	}

	public int GetSavedPreset() {
		// Falls back to preset 3 when none has been saved.
		return mPreferences.getInt(PRESET_POSITION,3);
	}
}
