package de.syrevel.android.cooking4life.utils;

import android.util.Log;

/**
 * Methods to log messages
 * 
 */
public class LogUtils {

	/**
	 * Writes information about an error to the log
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void logError(String message, Exception ex) {
		Log.e("ERROR", message, ex);
	}

	/**
	 * Writes information about a warning to the log
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void logWarning(String message, Exception ex) {
		Log.w("WARNING", message, ex);
	}

	/**
	 * Writes an information to the log
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void logInfo(String message, Exception ex) {
		Log.v("INFO", message, ex);
	}
	
	/**
	 * Writes information about an error to the log
	 * 
	 * @param ex
	 *            The exception you would like logged.
	 */
	public static void logError(Exception ex) {
		logError("", ex);
	}

	/**
	 * Writes information about a warning to the log
	 * 
	 * @param ex
	 *            The exception you would like logged.
	 */
	public static void logWarning(Exception ex) {
		logWarning("", ex);
	}

	/**
	 * Writes an information to the log
	 * 
	 * @param ex
	 *            The exception you would like logged.
	 */
	public static void logInfo(Exception ex) {
		logInfo("", ex);
	}
}
