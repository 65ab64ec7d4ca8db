/*
 * A single shared instance wraps the default shared preferences. Each setter opens an editor and
 * commits at once, so a getter called right after sees the new value. The instance is rebuilt
 * whenever the stored one was made without a context.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the player's state in the app's default shared preferences: the station last played and
 * whether a phone call paused the music.
 */
public class MyPreference {

	private static MyPreference instance = null;
	private Context context;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;
	private static final String MUSIC_STOP_BY_CALL = "music_stop_by_call";
	private static final String LAST_ALBUM_URL = "last_album_url";
	private static final String LAST_ALBUM_URL_TITLE = "last_album_url_title";
	private static final String LAST_ALBUM_URL_IMAGE = "last_album_url_image";

	private MyPreference(Context context) {
		if (context != null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			this.context = context;
		}
	}

	public static MyPreference getInstance(Context context) {
		// A null context leaves both fields null, so the next call that brings a context replaces
		// that instance instead of keeping it.
		if (instance == null || instance.context == null) {
			instance = new MyPreference(context);
		}

		return instance;
	}

	public void setMusicStopByCall(boolean stop) {
		editor = mPreferences.edit();
		editor.putBoolean(MUSIC_STOP_BY_CALL, stop);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here, as in the other setters.
		editor.commit();
	}

	public boolean getMusicStopByCall() {
		// False until some call has stored true.
		return mPreferences.getBoolean(MUSIC_STOP_BY_CALL, false);
	}

	public void setLastAlbumURL(String url) {
		editor = mPreferences.edit();
		editor.putString(LAST_ALBUM_URL, url);
		editor.commit();
	}

	/**
	 * Returns "" rather than null when no station has been played yet.
	 */
	public String getLastAlbumURL() {
		return mPreferences.getString(LAST_ALBUM_URL, "");
	}

	public void setLastAlbumURLTitle(String title) {
		editor = mPreferences.edit();
		editor.putString(LAST_ALBUM_URL_TITLE, title);
		editor.commit();
	}

	public String getLastAlbumURLTitle() {
		// Empty rather than null when no title has been saved.
		return mPreferences.getString(LAST_ALBUM_URL_TITLE, "");
	}

	public void setLastAlbumURLImage(String image) {
		editor = mPreferences.edit();
		editor.putString(LAST_ALBUM_URL_IMAGE, image);
		editor.commit();
	}
}
