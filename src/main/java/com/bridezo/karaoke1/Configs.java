package com.bridezo.karaoke1;

import android.content.res.Resources;
import android.os.Environment;

import com.bridezo.data.DataTable;
import com.bridezo.data.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the config table. Nothing is read before getAll, so getInstance never opens the
 * database (the language is read before the database is created).
 */
public class Configs {
	private static Configs instance = null;

	private Map<String, String> values = new HashMap<String, String>();

	private Configs() {
	}

	public static Configs getInstance() {
		if (instance == null) {
			instance = new Configs();
		}
		return instance;
	}

	/** (Re)loads every config row. */
	public void getAll() {
		// A new map is filled and then swapped in, so rows deleted from the table drop out of the
		// cache.
		Map<String, String> map = new HashMap<String, String>();
		DataTable table = Database.getInstance().getAll("config", new String[] { "config_name", "config_value" });
		// A null table leaves the cache empty.
		if (table != null) {
			for (int i = 0; i < table.getRowCount(); i++) {
				// If a name appears twice, the last row wins.
				map.put(table.getValue(i, "config_name"), table.getValue(i, "config_value"));
			}
		}
		values = map;
	}

	/** The value, or "" when there is none. */
	public String get(String name) {
		String value = values.get(name);
		return value == null ? "" : value;
	}

	public int getInt(String name, int defaultValue) {
		try {
			// A missing value is "", so it returns the default, e.g. "75" gives 75 and "" gives
			// defaultValue.
			return Integer.parseInt(get(name));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/** "1" is true, "0" false, anything else the default. */
	public boolean getBoolean(String name, boolean defaultValue) {
		String value = get(name);
		return value.equals("1") ? true : value.equals("0") ? false : defaultValue;
	}

	/** Writes the row and the cache. */
	public static void update(String name, String value) {
		// The row is written first and the cache afterwards.
		Settings.update(name, value);
		getInstance().values.put(name, value);
	}

	/** Sets what the device decides: the storage root, ending in "/". */
	public static void init() {
		// The folder classes append "vitek/..." directly, so the trailing "/" is required, e.g.
		// "/storage/emulated/0/".
		update(Settings.LOCAL_KARAOKE, Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
	}

	/** Puts the user settings back to their defaults. */
	public static void reset() {
		Resources res = BrideZoApplication.getAppContext().getResources();
		// Colors are stored as decimal ARGB ints, e.g. opaque white is "-1".
		String[][] defaults = { { Settings.LANGUAGE, "vi" }, { Settings.KARAOKE_BACKGROUND, "1" },
				{ Settings.SCORING, "0" }, { Settings.RANDOM_SONG, "0" }, { Settings.SINGER_VOICE, "0" },
				{ Settings.RECORDING, "0" }, { Settings.WELCOME_MESSAGE, "1" },
				{ "karaoke_text_size", "75" }, { "karaoke_text_font", "arial-bold.ttf" },
				{ Settings.KARAOKE_TEXT_COLOR, String.valueOf(res.getColor(R.color.text_static_color)) },
				{ "karaoke_text_run_color", String.valueOf(res.getColor(R.color.text_run_color)) },
				{ "karaoke_text_man_color", String.valueOf(res.getColor(R.color.text_man_color)) },
				{ "karaoke_text_woman_color", String.valueOf(res.getColor(R.color.text_woman_color)) } };
		for (String[] d : defaults) {
			update(d[0], d[1]);
		}
	}
}
