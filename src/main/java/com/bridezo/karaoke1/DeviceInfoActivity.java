/*
 * Builds one text block of device details for a single label: the Android ID, manufacturer, model,
 * Android release, Wi-Fi MAC address and the client_id from the cached config table, each on its
 * own line after a localized caption.
 */
package com.bridezo.karaoke1;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.widget.TextView;

/**
 * Shows the device details that OnlineActivity sends for activation, and the client id.
 */
public class DeviceInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the stored locale is in place before the layout and the
		// captions below are loaded.
		applyLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String info = "Android ID: " + Secure.getString(getContentResolver(), Secure.ANDROID_ID)
				+ "\n" + getString(R.string.device_manufacturer) + ": " + Build.MANUFACTURER
				+ "\n" + getString(R.string.device_model) + ": " + Build.MODEL
				+ "\n" + getString(R.string.device_android_version) + ": " + Build.VERSION.RELEASE
				+ "\n" + getString(R.string.device_mac) + ": " + wifiManager.getConnectionInfo().getMacAddress()
				+ "\n" + getString(R.string.device_client_id) + ": " + Configs.getInstance().get("client_id");
		((TextView) findViewById(R.id.lblDeviceInfo)).setText(info);
	}
}
