/*
 * Thin wrapper over one private SharedPreferences file named "ksmedical". Each call opens it by
 * name, and writes use commit, so the value is stored before the method returns.
 */
package jalsavel.medical.comm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置
 */
public class KSSharedPrefers {

	private static final String PREFS_NAME = "ksmedical";

	private static SharedPreferences getPrefers(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String defValue) {
		return getPrefers(context).getString(key, defValue);
	}

	/**
	 * The overload is chosen by the default's type. Reading a key that was stored with the other
	 * type throws ClassCastException.
	 */
	public static boolean getValue(Context context, String key, boolean defValue) {
		return getPrefers(context).getBoolean(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		getPrefers(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, boolean value) {
		getPrefers(context).edit().putBoolean(key, value).commit();
	}

	public static boolean contains(Context context, String key) {
		return getPrefers(context).contains(key);
	}
}
