/*
 * Static helpers over one private SharedPreferences file named PEOPLE_PREFERENCES, together with
 * the key names callers use in it. Each read or write looks the file up again through
 * getPreferences. Each write opens a new editor through getEditor and calls commit(), which writes
 * synchronously and blocks until the value is on disk.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

	public static final String Latitude = "lat";
	public static final String Longitude = "long";
	private static final String PREF_NAME = "PEOPLE_PREFERENCES";

	public static final String Firstname= "firstname";
	public static final String user_logged_in = "logged_in";
	public static final String new_companyWebsite= "new_companyName";
	public static final String old_companyWebsite= "old_companyName";
	public static final String Login_Time = "login_time";
	public static final String assessment_quality = null;
	public static final String PickUp_PaymentTime = "time";
	public static final String flag = "";
	
	
	/**
	 * Only this app can read the file.
	 */
	private static final int MODE = Context.MODE_PRIVATE;

	public static SharedPreferences getPreferences(Context c) {
		return c.getSharedPreferences(PREF_NAME, MODE);
	}

	/**
	 * Every call returns a fresh editor, so changes made through one editor are lost unless that
	 * same editor commits them.
	 */
	public static SharedPreferences.Editor getEditor(Context c) {
		return getPreferences(c).edit();
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}

	public static boolean readBoolean(Context context, String key,
			boolean defaultValue) {
		// Each reader returns defaultValue when the key is absent; a key stored under a different
		// type makes the getter throw ClassCastException.
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Only writeString guards against a null context; it returns false in that case and otherwise
	 * the result of commit(). The other writers call through the context directly and discard
	 * commit()'s result.
	 */
	public static boolean writeString(Context context, String key, String value) {
		if (context != null) {
			return getEditor(context).putString(key, value).commit();
		} else {
			return false;
		}
	}

	public static String readString(Context context, String key,
			String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void writeInteger(Context context, String key, int value) {
		getEditor(context).putInt(key, value).commit();
	}

	public static int readInteger(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void writeFloat(Context context, String key, float value) {
		getEditor(context).putFloat(key, value).commit();
	}

	public static float readFloat(Context context, String key, float defaultValue) {
		return getPreferences(context).getFloat(key, defaultValue);
	}

	public static void writeLong(Context context, String key, long value) {
		getEditor(context).putLong(key, value).commit();
	}

	public static long readLong(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

}
