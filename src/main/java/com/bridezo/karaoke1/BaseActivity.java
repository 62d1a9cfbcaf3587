package com.bridezo.karaoke1;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bridezo.common.Utils;

import java.util.Locale;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	/** Applies the stored language ("vi" when none is set); called before super.onCreate. */
	protected void applyLanguage() {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		// Configs returns "" until getAll has loaded the rows, so "vi" applies then.
		String language = Configs.getInstance().get("language");
		if (Utils.isNullOrEmpty(language)) {
			language = "vi";
		}
		conf.locale = new Locale(language);
		// This changes the shared Resources, so the screen's later getString and inflation use
		// this locale.
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}
}
