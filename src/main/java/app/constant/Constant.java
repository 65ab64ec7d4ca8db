/*
 * Holds the app's server addresses and some process-wide settings as static fields. Every endpoint
 * is BASE_URL plus a path, worked out once when the class first loads, so changing the
 * radio.base_url property after that has no effect.
 */
package app.constant;

import android.os.Environment;

public class Constant {
    /**
     * Milliseconds: 600000 / 1000 / 60 gives the ten minutes.
     */
    public static final long REQUIRED_TIME = 600000;// 10 min
    /**
     * The system property "radio.base_url" points the app at another server; the other addresses
     * below follow from it.
     */
    public static final String BASE_URL = System.getProperty("radio.base_url", "http://stations.example/");
    public static final String RECENT_URL = BASE_URL + "api/get/radio/recent";

    /**
     * Unlike RECENT_URL these are not final, so any code may reassign them at run time; each
     * starts from BASE_URL as it stood at class load.
     */
    public static String Radio_Image_URL = BASE_URL + "assets/media/radioimg/";
    public static String Radio_GENRE_URL = BASE_URL + "api/get/category";
    public static String Radio_GENRE_STATIONS_URL = BASE_URL + "api/get/radio/";
    public static String Radio_GENRE_IMAGE_URL = BASE_URL + "assets/media/categoryimg/";
    public static String Radio_COUNTRY_STATIONS_URL = BASE_URL + "api/get/radio/bygenre/";

    /**
     * These start empty and can be set by any code; every reader in the process sees the same
     * value.
     */
    public static String ARTIST = "";
    public static String ALBUM = "";

    public static String PUSH_NOTI = BASE_URL + "api/get/device_token";
    public static String LAST_FM_KEY_NEW = "";
    public static String IMAGE = "";



    public static String COUNTRY_API_URL = BASE_URL + "api/get/genre";
    public static String POPULAR_STATIONS_URL = BASE_URL + "api/get/radio/popular";
    public static String POPULAR_INCREMENT_API = BASE_URL + "api/get/radio/increament/";


    /**
     * Read from the external storage root once at class load, so later changes to storage state do
     * not update it.
     */
    public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131558435";
    public static String NativesAds = "";
    public static boolean isAdShown = true;
    public static String FRAGMENT_TITLE = "";
    public static int DEFAULT_POSITION = 0;
    public static String GENRE_ID = "";
    public static String STATION_LIST_TITLE = "";
    public static boolean time = false;
}
