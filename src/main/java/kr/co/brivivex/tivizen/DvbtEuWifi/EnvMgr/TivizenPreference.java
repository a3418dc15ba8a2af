/*
 * Stores app settings in a private SharedPreferences file: a flag for showing the Bluetooth
 * message, the last device SSID, the device password, whether pairing ever happened and the
 * selected country. init must run before any getter or setter, since they all use the static pref.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr;

import android.content.Context;
import android.content.SharedPreferences;

public final class TivizenPreference
{
	private static SharedPreferences pref;

	public static void init(Context context)
	{
		// The application context keeps the stored preferences from holding on to an Activity.
		pref = context.getApplicationContext().getSharedPreferences("TivizenPreference", Context.MODE_PRIVATE);
	}

	public static boolean isBluetoothMsgShow() { return pref.getBoolean("isBluetoothMsgShow", true); }

	/**
	 * commit() writes synchronously and blocks the calling thread until it is done.
	 */
	public static void setBluethoothMsgShow(boolean show) { pref.edit().putBoolean("isBluetoothMsgShow", show).commit(); }

	public static String getLastDeviceSSID() { return pref.getString("lastDeviceSSID", ""); }

	public static void setLastDeviceSSID(String ssid) { pref.edit().putString("lastDeviceSSID", ssid).commit(); }

	// null: no password was ever stored
	public static String getDevicePassword() { return pref.getString("devicePassword", null); }

	public static void setDevicePassword(String password) { pref.edit().putString("devicePassword", password).commit(); }

	public static boolean hasEverPaired() { return pref.getBoolean("hasEverPaired", false); }

	public static void setHasEverPaired(boolean paired) { pref.edit().putBoolean("hasEverPaired", paired).commit(); }

	// index into the array channel_country_name; -1: none chosen yet
	public static int getSelectedCountry() { return pref.getInt("selectedCountry", -1); }

	public static void setSelectedCountry(int country) { pref.edit().putInt("selectedCountry", country).commit(); }
}
