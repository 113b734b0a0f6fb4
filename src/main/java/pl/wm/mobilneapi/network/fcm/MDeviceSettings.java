/*
 * Process-wide settings store for push and menu notification options, backed by a private
 * SharedPreferences file. It is a static singleton that must be created with initInstance or
 * initBrodcastInstance before getInstance is used, since getInstance returns null until then.
 * Setters write synchronously with commit, and the menu days are kept as one comma-separated
 * string. The device identifier lives only in memory and is lost when the process ends.
 */
package pl.wm.mobilneapi.network.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDeviceSettings {

	private static final String M_PREF_NAME = "m_pref_mobilneapi";
	private static final String M_PREF_PUSH_ENABLE = "m_pref_push_enable";
	private static final String M_PREF_MENU_ENABLE = "m_pref_menu_enable";
	private static final String M_PREF_MENU_DAYS = "m_pref_menu_days";
	private static final String M_PREF_MENU_TIMES = "m_pref_menu_times";

	private static MDeviceSettings instance;

	private SharedPreferences prefs;
	private String deviceIdentifier;

	private MDeviceSettings(Context context) {
		this.prefs = context.getSharedPreferences(M_PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Always replaces any existing instance, whereas initBrodcastInstance keeps one that already
	 * exists.
	 */
	public static void initInstance(Context context) {
		instance = new MDeviceSettings(context);
	}

	public static void initBrodcastInstance(Context context) {
		if (instance == null) {
			instance = new MDeviceSettings(context);
		}
	}

	public static MDeviceSettings getInstance() {
		return instance;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public boolean isPushEnable() {
		// Push is off until it is explicitly enabled.
		return prefs.getBoolean(M_PREF_PUSH_ENABLE, false);
	}

	public boolean isMenuNotificationEnable() {
		return prefs.getBoolean(M_PREF_MENU_ENABLE, false);
	}

	public List<String> getMenuNotificationsDays() {

		// Defaults to "0,1,2,3,4" when never saved, and a saved empty string yields an empty list;
		// e.g. "1,3" gives ["1","3"]. Arrays.asList returns a fixed-size list, so callers cannot
		// add or remove entries.
		String days = prefs.getString(M_PREF_MENU_DAYS, "0,1,2,3,4");

		if (days.isEmpty()) {
			return new ArrayList<>();
		}

		return Arrays.asList(days.split(","));
	}

	public int getMenuNotificationsTime() {
		// Returns 0 when no time was saved.
		return prefs.getInt(M_PREF_MENU_TIMES, 0);
	}

	public void setPushEnable(boolean enable) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(M_PREF_PUSH_ENABLE, enable);
		// commit writes to storage before returning.
		editor.commit();
	}

	public void setMenuNotificationEnable(boolean enable) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(M_PREF_MENU_ENABLE, enable);
		editor.commit();
	}

	public void setMenuNotificationsDays(List<String> indexes) {

		SharedPreferences.Editor editor = prefs.edit();
		String days = TextUtils.join(",", indexes);

		// An empty list is stored as an empty string, which getMenuNotificationsDays reads back as
		// an empty list instead of the default days.
		if (indexes.size() == 0) {
			days = "";
		}

		editor.putString(M_PREF_MENU_DAYS, days);
		editor.commit();
	}

	public void setMenuNotificationsTime(int id) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(M_PREF_MENU_TIMES, id);
		editor.commit();
	}
}
