/*
 * Persists a list of CurrentPlayListBean favourites as one Gson JSON array under the key "fav" in
 * the default shared preferences, along with a storage choice string. addToFavourite and
 * removeFavourite read the whole list through getFavourites, change it in memory, and write the
 * whole list back through saveFavourite. isFavorite tests membership against the same stored list.
 * The Context parameters the methods take are not read; the preferences come from the instance
 * built by getInstance.
 */
package Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.bean.CurrentPlayListBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavouritePreference {

	private static final String STORAGE_PREF = "storage";
	private SharedPreferences mPreference;
	private SharedPreferences.Editor editor;
	private Context context;
	private int count = 0;
	private static FavouritePreference instance = null;
	private static final String FAVOURITE = "fav";

	private FavouritePreference(Context context) {
		if (context != null) {
			mPreference = PreferenceManager.getDefaultSharedPreferences(context);
			this.context = context;
		}
	}

	public static FavouritePreference getInstance(Context context) {
		if (instance == null || instance.context == null) {
			instance = new FavouritePreference(context);
		}

		return instance;
	}

	/**
	 * Overwrites the stored array each time, so the list passed in becomes the complete saved set.
	 */
	public void saveFavourite(Context context, List<CurrentPlayListBean> favorites) {
		Gson gson = new Gson();
		Log.d("LOGG", "SAVED REmoved");
		String jsonFavorites = gson.toJson(favorites);       
		editor = mPreference.edit();
		editor.putString(FAVOURITE, jsonFavorites);        
		editor.commit();
	}


	/**
	 * No duplicate check: adding an equal bean twice stores it twice.
	 */
	public void addToFavourite(Context context, CurrentPlayListBean model) {
		List<CurrentPlayListBean> favorites = getFavourites(context);
		if (favorites == null) {
			favorites = new ArrayList<CurrentPlayListBean>();
		}
		favorites.add(model);
		saveFavourite(context, favorites);

	}

	public boolean isFavorite(CurrentPlayListBean model) {
		boolean fav = false;
		ArrayList<CurrentPlayListBean> favorites = getFavourites(context);
		if(favorites != null) {
			// contains relies on CurrentPlayListBean.equals, which compares id, link, title,
			// image, location and genre. A bean that differs only in its generated id therefore
			// does not match.
			fav = favorites.contains(model);
		} 
		return fav;
	}


	public void removeFavourite(Context context, CurrentPlayListBean model) {
		ArrayList<CurrentPlayListBean> favorites = getFavourites(context);
		if (favorites != null) {
			
			// remove drops only the first equal element. If "fav" was never saved, nothing is
			// written at all.
			favorites.remove(model);
			Log.d("favorite lis", favorites.toString());
			saveFavourite(context, favorites);
		}

	}

	/**
	 * Returns null rather than an empty list when "fav" has never been stored, which is why
	 * callers check for null.
	 */
	public ArrayList<CurrentPlayListBean> getFavourites(Context context) {
		
		ArrayList<CurrentPlayListBean> favorites = null;
		        
		if (mPreference.contains(FAVOURITE)) {

			String jsonFavorites = mPreference.getString(FAVOURITE, null);
			Gson gson = new Gson();
			CurrentPlayListBean[] favoriteItems = gson.fromJson(jsonFavorites,
					CurrentPlayListBean[].class);

			// The fixed-size Arrays.asList view is copied into an ArrayList so callers can add to
			// and remove from it.
			favorites = new ArrayList<CurrentPlayListBean>(Arrays.asList(favoriteItems));
			Log.d("history_list",""+favorites.size());
		} 

		return favorites;
	}

		public void SaveStoragePref(String pref) {
			editor = mPreference.edit();
			editor.putString(STORAGE_PREF, pref);
			editor.commit();
		}
		
		public String GetSavedStoragePref() {
			// Falls back to "internal" when no storage choice has been saved.
			return mPreference.getString(STORAGE_PREF, "internal");
		}


}
