/*
 * Sends error messages to the Android log under one fixed tag.
 */
package app.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "RadioApp";

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
