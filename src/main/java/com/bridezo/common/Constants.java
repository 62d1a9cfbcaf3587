/*
 * Shared preference keys, type names and fixed settings. Being abstract with only static fields,
 * it is read through the class name and cannot be instantiated directly.
 */
package com.bridezo.common;

public abstract class Constants {
	public static final String LOG_TAG = "VITEK";
	public static final String iv = "fedcba9876543210";
	public static final String SHARED_PREFERENCES_NAME = "vitek_preferences";
	public static final String publicKey = "LS0tLS1CRUdJTiBQVUJMSUMgS0VZLS0tLS0NCk1JR2ZNQTBHQ1NxR1NJYjNEUUVCQVFVQUE0R05BRENCaVFLQmdRREY0cmZ5MFh6MkVOZitIcWRvYUxGcVRkL1QNCjBCUHhOYkdWOVFIMUdPVVpKTFI5MmxCS09OOGxIUVU1N3lmTjNLQzRxOWlDVEI3Wm5IRWNrWC9Oc2ZIMGxJWUUNCkhRODJsdzNiQWxpeldTNzNrZ1loQVZ4U29GN2YreGE4SHZtSDkwUHJFOUlSRkhKODRhaEFLaXJ1UnlZemw1VEoNClY2Y0hXR3JHVEFSODF1UlZuUUlEQVFBQg0KLS0tLS1FTkQgUFVCTElDIEtFWS0tLS0t";
	public static final String STRING_EMPTY = "";
	public static final String MIDI = "midi";
	public static final String MP3 = "mp3";
	public static final String MTV = "mtv";
	public static final String MIDI_MP3 = "midi_mp3";
	public static final String VOCAL = "vocal";
	/**
	 * Preference key under which getVideoBackgrounds caches its last SUCCESS reply and which it
	 * falls back to.
	 */
	public static final String VIDEO_BACKGROUND_JSON = "video_background_json";
	public static final String PREFERENCE_ACTIVE_VIDEO_BACKGROUND = "preference_active_video_background";
	public static final String PREFERENCE_ACTIVE_VIDEO_BACKGROUND_NAME = "preference_active_video_background_name";
	public static final String PREFERENCE_PAUSED_POSITION = "preference_paused_position";
	/**
	 * Read by API.host(); when it holds a non-empty value, every API request goes to that server
	 * instead of the default.
	 */
	public static final String PREFERENCE_API_HOST = "preference_api_host";
	
	public static final int THREAD_COUNT = 100;
	public static final int KEEP_ALIVE_TIME_IN_SECOND = 10;
	
	
	public static final int PORT = 2468;
}
