package com.bridezo.karaoke1;

import android.app.Application;
import android.content.Context;

public class BrideZoApplication extends Application {
	/** Paid songs are refused until a licence check finds the account valid. */
	public static boolean IS_EXPIRED = true;

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static helpers read this context. It is null until the application's onCreate has run.
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
