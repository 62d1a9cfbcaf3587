/*
 * Startup screen for online karaoke: it applies the configured UI language, gathers device
 * identifiers into public static fields, then runs InitTask off the main thread behind a progress
 * dialog the user cannot cancel. InitTask prepares the local database and config. When a
 * connection is available, it registers the device through API.active if there is no client id,
 * checks the subscription dates and syncs the song catalogue. When the task ends, the activity
 * opens SingKaraokeActivity in online mode and finishes, whether or not the network steps
 * succeeded.
 */
package com.bridezo.karaoke1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.bridezo.api.API;
import com.bridezo.common.Utils;
import com.bridezo.data.Database;

import java.util.Date;
import java.util.Locale;

public class OnlineActivity extends BaseActivity {
	
	/**
	 * Device identifiers filled in onCreate and passed by InitTask to API.active; being public
	 * static, they stay readable by other code after this activity is gone, and most fall back to
	 * "unknown" when empty.
	 */
	public static String android_id = "";
	public static String imei_imsi = "";
	public static String manufacturer = "";
	public static String model_number = "";
	public static String cpu_arch = "";
	public static String wifi_mac = "";
	public static String build_version = "";
	public static String device_id = "";
	public static String android_version = "";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on while this activity is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String language = Configs.getInstance().get("language");
		if(Utils.isNullOrEmpty(language)) {
			language = "vi";
		}
		// The locale is set before super.onCreate and setContentView, so resources loaded from
		// then on use it; with no stored language it defaults to "vi".
		conf.locale = new Locale(language);
		res.updateConfiguration(conf, dm);
		
		super.onCreate(savedInstanceState);		
		// Starts as expired, so any failure in InitTask leaves the app expired; only a passing
		// expiry check clears it.
		BrideZoApplication.IS_EXPIRED = true;
		setContentView(R.layout.activity_black);
		
		android_id = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID); 
		if(Utils.isNullOrEmpty(android_id)) {
			android_id = "unknown";
		}
		TelephonyManager telephoneManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephoneManager.getDeviceId();
		if(Utils.isNullOrEmpty(imei)) {
			imei = "unknown";
		}
		String imsi = telephoneManager.getSubscriberId();
		if(Utils.isNullOrEmpty(imsi)) {
			imsi = "unknown";
		}
		// Joined with an underscore, so a missing subscriber id gives a value ending in
		// "_unknown".
		imei_imsi = imei + "_" + imsi;			
		manufacturer = Build.MANUFACTURER;
		if (Utils.isNullOrEmpty(manufacturer)) {
			manufacturer = "unknown";
		} else {
			// Spaces are stripped, so a value such as "A B" becomes "AB".
			manufacturer = manufacturer.replaceAll(" ", "");
		}
		model_number = Build.MODEL;
		if (Utils.isNullOrEmpty(model_number)) {
			model_number = "unknown";
		} else {
			model_number = model_number.replaceAll(" ", "");
		}
		cpu_arch = System.getProperty("os.arch");
		if (Utils.isNullOrEmpty(cpu_arch)) {
			cpu_arch = "unknown";
		} else {
			cpu_arch = cpu_arch.replaceAll(" ", "");
		}
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Spaces and colons are removed, so colon-separated hex pairs become one run of hex
		// digits; an empty value is replaced by the literal "wifi_mac" rather than "unknown".
		wifi_mac = wifiInfo.getMacAddress();
		if (Utils.isNullOrEmpty(wifi_mac)) {
			wifi_mac = "wifi_mac";
		} else {
			wifi_mac = wifi_mac.replaceAll(" ", "");
			wifi_mac = wifi_mac.replaceAll(":", "");
		}
		try {
			// If the package lookup fails, build_version keeps its previous value, which is empty
			// on first launch.
			build_version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		android_version = Build.VERSION.RELEASE;
		device_id = Build.SERIAL;
		
		// Clears any in-memory song list and queue left from an earlier session before the task
		// reloads them.
		Songs.getInstance().clearSongs();
		SongQueue.getInstance().clear();

		// This is only a warning: startup continues, and InitTask makes its own connection check
		// before the network steps.
		if (!Utils.hasConnection(this)) {
			Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		
		// progressDialog must exist before this point, because onPreExecute shows it.
		new InitTask().execute();
	}
	
	/**
	 * Non-static inner task, so it can reach progressDialog and start the next activity through
	 * OnlineActivity.this.
	 */
	public class InitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Database database = Database.getInstance();
			try {
				// The defaults below are written only when createDatabase returns true; text
				// colours are stored as their int values in decimal string form.
				if (database.createDatabase()) {
					Configs.init();
					Configs.update("karaoke_background", "1");
					Configs.update("karaoke_text_size", "75");
					int karaoke_text_color_default = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_static_color);
					int karaoke_text_man_color_default = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_man_color);
					int karaoke_text_woman_color_default = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_woman_color);
					Configs.update("karaoke_text_color", String.valueOf(karaoke_text_color_default));
					Configs.update("karaoke_text_man_color", String.valueOf(karaoke_text_man_color_default));
					Configs.update("karaoke_text_woman_color", String.valueOf(karaoke_text_woman_color_default));

					VideoBackgrounds.getInstance().getDir();
					PhotoBackgrounds.getInstance().getDir();
				}
				Configs.getInstance().getAll();
				String client_id = Configs.getInstance().get("client_id");
				if(Utils.hasConnection(BrideZoApplication.getAppContext())) {
					try {
						// An empty or "0" client id counts as unregistered and triggers
						// API.active; the returned id is then used for the expiry check.
						if(Utils.isNullOrEmpty(client_id) || "0".equals(client_id)) {
							client_id = API.active(android_id, imei_imsi, wifi_mac, 
									manufacturer, model_number, device_id, cpu_arch, 
									android_version, build_version);
						}
						if(!Utils.isNullOrEmpty(client_id) && !"0".equals(client_id)) {
							Date[] dates = API.getExpiryDate(client_id);
							// The app is unlocked only when exactly two dates come back and
							// Utils.compareDate accepts them.
							if (dates != null && dates.length == 2 && Utils.compareDate(dates[0], dates[1])) {
								BrideZoApplication.IS_EXPIRED = false;
							}
						}
						// An exception from active, the expiry check or this sync skips the
						// remaining network steps, but the local song load below still runs.
						API.syncSongs(Configs.getInstance().get("version"));
					} catch (Exception e) {
						Log.e("VITEK", e.getMessage(), e);
					}
				}
				Configs.getInstance().getAll();
				Songs.getInstance().getAllSong(false);
				Configs.getInstance().getAll();
			} catch (Exception e) {
				Log.e("VITEK", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			Intent intent = new Intent(OnlineActivity.this, SingKaraokeActivity.class);
			intent.putExtra("sing_local_karaoke", false);
			// Passing false for sing_local_karaoke selects online mode; finishing removes this
			// screen from the back stack.
			OnlineActivity.this.startActivity(intent);
			OnlineActivity.this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never leaves directly: it asks for confirmation, Yes finishes the activity and No
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name).setMessage(R.string.exit_confirm);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	OnlineActivity.this.finish();
	        	dialog.dismiss();
	        }
	    });
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });
		AlertDialog alert = builder.create();
	    alert.show();
	}
}
