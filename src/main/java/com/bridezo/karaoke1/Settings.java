/*
 * Holds the keys of the app's configuration entries, the ordered data for a settings list, and two
 * helpers that reset or write configuration. update stores a value in the "config" table through
 * Database, under the row for the given name. resetToDefault delegates to Configs.reset.
 */
package com.bridezo.karaoke1;

import android.content.ContentValues;

import com.bridezo.data.Database;

public class Settings {

	public static final String LANGUAGE = "language";
	public static final String KARAOKE_BACKGROUND = "karaoke_background";
	public static final String VIDEO_BACKGROUND = "video_background";
	public static final String SCORING = "scoring";
	public static final String RECORDING = "recording";
	public static final String KARAOKE_TEXT_COLOR = "karaoke_text_color";
	public static final String RESET_TO_DEFAULT = "reset_to_default";
	public static final String LOCAL_KARAOKE = "local_karaoke";
	public static final String ABOUT_DEVICE = "about_device";
	public static final String WELCOME_MESSAGE = "welcome_message";
	public static final String PAYMENT_INFO = "payment_info";
	public static final String SINGER_VOICE = "singer_voice";
	public static final String RANDOM_SONG = "random_song";
	public static final String SHARE_FACEBOOK = "share_facebook";
	public static final String FEEDBACK = "feedback";
	public static final String EXPORT_XLS = "export_xls";
	
	/**
	 * ids, iconResIds and nameResIds are parallel arrays: index i of each describes the same
	 * entry, so all three must keep the same length and order. WELCOME_MESSAGE has no entry in
	 * ids.
	 */
	public static final String[] ids = { LANGUAGE, VIDEO_BACKGROUND, KARAOKE_BACKGROUND, LOCAL_KARAOKE, SCORING, RANDOM_SONG, SINGER_VOICE, RECORDING, KARAOKE_TEXT_COLOR, RESET_TO_DEFAULT, ABOUT_DEVICE, PAYMENT_INFO, SHARE_FACEBOOK, FEEDBACK, EXPORT_XLS };
	public static final int[] iconResIds = { R.drawable.ic_settings_language, R.drawable.ic_settings_video_background, R.drawable.ic_settings_karaoke_background, R.drawable.ic_settings_local_karaoke, R.drawable.ic_settings_scoring, R.drawable.ic_random_song, R.drawable.ic_settings_singer_voice, R.drawable.ic_settings_recording, R.drawable.ic_settings_karaoke_text, R.drawable.ic_settings_default, R.drawable.ic_settings_device_info, R.drawable.ic_settings_payment, R.drawable.ic_settings_share_facebook, R.drawable.ic_settings_review, R.drawable.ic_launcher_list };
	public static final int[] nameResIds = { R.string.settings_language, R.string.settings_video_backgound, R.string.settings_karaoke_backgound, R.string.sdcard, R.string.settings_scoring, R.string.settings_random_song, R.string.settings_singer_voice, R.string.settings_recording, R.string.settings_karaoke_text, R.string.settings_reset_to_default, R.string.settings_about_device, R.string.settings_payment_info, R.string.share_facebook, R.string.feedback, R.string.export_xls };
		
	public static void resetToDefault() {
		Configs.reset();
	}
		
	/**
	 * Writes only the config_value column, passing the table name "config", the key column
	 * config_name and the given name to Database.update along with the new value.
	 */
	public static void update(String name, String value) {
		ContentValues values = new ContentValues();
    	values.put("config_value", value);
		Database.getInstance().update("config", "config_name", name, values);
	}
}
