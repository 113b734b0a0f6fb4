/*
 * Second settings store, kept in its own preferences file, for push enablement, per-category push
 * switches, sound and vibration. It is a static singleton created by initInstance, and getInstance
 * returns null before that. Writes use apply, so they reach storage asynchronously, while reads
 * see the new value at once. getCategories lists the enabled push category ids from MObjects, and
 * getNotificationDefaults builds a bitmask from the sound and vibration flags.
 */
package pl.wm.mobilneapi.network.fcm;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.push_category;
import pl.wm.mobilneapi.data.MObjects;

public class SMDeviceSettings {

	private static final String SMAPI_FILENAME = "smapi_preferences";
	private static final String SMAPI_PUSH_ENABLED = "smapi_push_enabled";
	private static final String SMAPI_PUSH_CATEGORY = "smapi_push_category";
	private static final String SMAPI_SOUND_ENABLED = "smapi_sound_enabled";
	private static final String SMAPI_VIBRATION_ENABLED = "smapi_vibration_enabled";

	/**
	 * Push and category switches that were never set count as enabled.
	 */
	private static final boolean DEFAULT_PUSH_ENABLED = true;
	private static final boolean DEFAULT_PUSH_CATEGORY_ENABLED = true;

	private static SMDeviceSettings instance;

	private SharedPreferences preferences;
	private String deviceIdentifier;

	public static SMDeviceSettings getInstance() {
		return instance;
	}

	public static void initInstance(Context context) {
		instance = new SMDeviceSettings(context);
	}

	private SMDeviceSettings(Context context) {
		this.preferences = context.getSharedPreferences(SMAPI_FILENAME, Context.MODE_PRIVATE);
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	/**
	 * Builds one key per category, e.g. id 7 gives "smapi_push_category_7".
	 */
	private String getCategoryKey(long categoryId) {
		return SMAPI_PUSH_CATEGORY + "_" + categoryId;
	}

	public void setPushCategoryEnabled(long categoryId, boolean enabled) {
		preferences.edit().putBoolean(getCategoryKey(categoryId), enabled).apply();
	}

	public boolean isPushCategoryEnabled(long categoryId) {
		return preferences.getBoolean(getCategoryKey(categoryId), DEFAULT_PUSH_CATEGORY_ENABLED);
	}

	public void setSoundEnabled(boolean enabled) {
		preferences.edit().putBoolean(SMAPI_SOUND_ENABLED, enabled).apply();
	}

	public void setVibrationEnabled(boolean enabled) {
		preferences.edit().putBoolean(SMAPI_VIBRATION_ENABLED, enabled).apply();
	}

	/**
	 * Sound, like vibration, counts as on until it is turned off.
	 */
	public boolean isSoundEnabled() {
		return preferences.getBoolean(SMAPI_SOUND_ENABLED, true);
	}

	public boolean isVibrationEnabled() {
		return preferences.getBoolean(SMAPI_VIBRATION_ENABLED, true);
	}

	/**
	 * Combines the flags into a Notification defaults bitmask for setDefaults: both off gives 0,
	 * and both on gives DEFAULT_SOUND | DEFAULT_VIBRATE.
	 */
	public int getNotificationDefaults() {
		int defaults = 0;

		if (isSoundEnabled()) {
			defaults |= Notification.DEFAULT_SOUND;
		}

		if (isVibrationEnabled()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		return defaults;
	}

	public String getCategories() {

		// Keeps, in MObjects' order, each category whose switch is on or unset and joins their
		// ids, e.g. "1,4,9"; no enabled category gives an empty string.
		List<push_category> categories = MObjects.getPushCategories();
		List<Long> categoriesToSend = new ArrayList<>();

		for (push_category pshCat : categories) {
			if (isPushCategoryEnabled(pshCat.getId())) {
				categoriesToSend.add(pshCat.getId());
			}
		}

		return TextUtils.join(",", categoriesToSend);
	}

	public void setPushEnabled(boolean enabled) {
		preferences.edit().putBoolean(SMAPI_PUSH_ENABLED, enabled).apply();
	}

	public boolean isPushEnabled() {
		return preferences.getBoolean(SMAPI_PUSH_ENABLED, DEFAULT_PUSH_ENABLED);
	}
}
