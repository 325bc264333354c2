/*
 * Holds objects in one static map shared across the process; get removes the entry, so each stored
 * value can be read only once.
 */
package com.pelnerel.trackitassessment.utilities;

import java.util.HashMap;

public class StateUtils {
	private static HashMap<String, Object> mState = new HashMap<String, Object>();

	public static void clearObjects() {
		mState.clear();
	}

	public static boolean exists(String key) {
		return mState.containsKey(key);
	}

	public static Object get(String key) {
		return mState.remove(key);
	}

	public static void put(String key, Object value) {
		mState.put(key, value);
	}

}
