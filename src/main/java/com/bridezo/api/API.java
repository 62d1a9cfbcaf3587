/*
 * Client for the song server's JSON API. Every public method builds a URL on host(), adds the same
 * username and password headers, runs a RESTClient and accepts a reply only when its "status"
 * field is "SUCCESS". An empty body, another status or an exception gives null, false, an empty
 * string or an empty or partial list; exceptions are also logged. Results go on to Songs.update,
 * the Configs store or a preference cache, and active stores the client_id that getLyrics later
 * reads back from Configs.
 */
package com.bridezo.api;

import android.util.Log;

import com.bridezo.common.Constants;
import com.bridezo.common.Utils;
import com.bridezo.dto.Song;
import com.bridezo.dto.VideoBackground;
import com.bridezo.karaoke1.Configs;
import com.bridezo.karaoke1.Songs;
import com.bridezo.karaoke1.BrideZoApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class API {
	/** The song server's address: the api host setting, or the server the app was made for. */
	private static String host() {
		String host = Utils.getStringPreference(BrideZoApplication.getAppContext(), Constants.PREFERENCE_API_HOST);
		// A null setting and an empty one both count as unset, so clearing the preference brings
		// back the default server.
		return Utils.isNullOrEmpty(host) ? "http://api.songs.example" : host;
	}

	/**
	 * Pulls every song changed since the given version in pages of 500 and gathers all pages into
	 * one list for a single Songs.update call. The versions passed on come from the last page that
	 * parsed, but any failure resets the catalog version to the one passed in. Example: pages 1
	 * and 2 succeed and page 3 throws; Songs.update then gets the songs of pages 1 and 2, the
	 * input version, and page 2's new_songs_version.
	 */
	public static void syncSongs(String version) {
		int page = 1;
		int pagesize = 500;
		boolean is_end;
		String lastest_version = version;
		String new_songs_version = version;
		
		ArrayList<Song> listSongs = new ArrayList<Song>();
		do {
			// The version in the query is always the caller's, not the one a page returned; only
			// the page number changes between requests.
			String action = host() + "/api/songs?version="
					+ version + "&page=" + String.valueOf(page) + "&pagesize=" + String.valueOf(pagesize);
			RESTClient restClient = new RESTClient(action, HTTPVerb.GET);
			restClient.addHeader("Content-Type", "text/html");
			restClient.addHeader("X_VITEK_USERNAME", "android");
			restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
			try {
				restClient.execute();
				String jsonString = restClient.getResponse();
				if (!Utils.isNullOrEmpty(jsonString)) {
					JSONObject jObject = new JSONObject(jsonString);
					String status = jObject.getString("status");
					// A reply without is_end throws here and ends the sync through the catch
					// below.
					is_end = (jObject.getInt("is_end") == 1 ? true : false);
					if ("SUCCESS".equals(status)) {
						JSONArray jsonSongs = jObject.getJSONArray("songs");
						// Overwritten on each successful page, so the values stored are those of
						// the last successful page.
						lastest_version = jObject.getString("version");
						new_songs_version = jObject.getString("new_songs_version");
						if (jsonSongs.length() > 0) {
							for (int i = 0; i < jsonSongs.length(); i++) {
								// Every field is required: a missing one throws, ends the whole
								// sync, and leaves in the list the songs of this page that were
								// already added.
								JSONObject jsonSong = jsonSongs.getJSONObject(i);
								Song song = new Song();
								song.number = jsonSong.getString("number");
								song.title = jsonSong.getString("title");
								song.title_shortcut = jsonSong.getString("title_shortcut");
								song.title_search = jsonSong.getString("title_search");
								song.title_search2 = jsonSong.getString("title_search2");
								song.music_by = jsonSong.getString("music_by");
								song.lyric_by = jsonSong.getString("lyric_by");
								song.karaoke_type = jsonSong.getString("karaoke_type");
								song.karaoke_file= jsonSong.getString("karaoke_file");
								song.version = jsonSong.getInt("version");
								song.singer = jsonSong.getString("singer");
								song.singer_search = jsonSong.getString("singer_search");
								song.language = jsonSong.getString("language");
								// Only 1 means true; 0 or any other number gives false.
								song.is_free = (jsonSong.getInt("is_free") == 1 ? true : false);
								song.is_new= (jsonSong.getInt("is_new") == 1 ? true : false);
								song.short_lyric= jsonSong.getString("short_lyric").trim();
								song.lyric_file= jsonSong.getString("lyric_file").trim();
								song.genre = jsonSong.getString("genre");
								song.genre_search = jsonSong.getString("genre_search");
								song.karaoke_track = jsonSong.getInt("karaoke_track");
								listSongs.add(song);
							}
						}
					} else {
						// a failed page: the stored version stays, so the next sync fetches the rest
						is_end = true;
						lastest_version = version;
					}
				} else {
					is_end = true;
					lastest_version = version;
				}
			} catch (Exception e) {
				// Network and JSON errors both end up here, and the songs collected so far are
				// still stored below.
				Log.e("API", e.getMessage(), e);
				is_end = true;
				lastest_version = version;
			}
			// This runs after the final page as well, so the logged value is the next page number,
			// not the one just fetched.
			page++;
			Log.d("PAGE", String.valueOf(page));
		} while (!is_end);
		// With no songs collected nothing is written, so the stored versions stay as they were
		// even if the server reported newer ones.
		if (listSongs.size() > 0) {
			Songs.update(listSongs, lastest_version, new_songs_version);
		}
	}

	/**
	 * Fetches the video backgrounds and falls back to the last cached reply when the server's body
	 * is empty. Always returns a list, never null. The list is empty when nothing parses, and
	 * partial when an entry fails midway, because entries parsed before the exception stay in it.
	 * An exception from execute skips the cache and gives an empty list.
	 */
	public static List<VideoBackground> getVideoBackgrounds() {
		String action = host() + "/api/backgrounds";
		RESTClient restClient = new RESTClient(action, HTTPVerb.GET);
		restClient.addHeader("Content-Type", "text/html");
		restClient.addHeader("X_VITEK_USERNAME", "android");
		restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
		List<VideoBackground> videoBackgrounds = new ArrayList<VideoBackground>();
		try {
			restClient.execute();
			String jsonString = restClient.getResponse();
			// Fall back to the last cached response when the server gives nothing
			if (Utils.isNullOrEmpty(jsonString)) {
				jsonString = Utils.getStringPreference(BrideZoApplication.getAppContext(), Constants.VIDEO_BACKGROUND_JSON);
			}
			if (!Utils.isNullOrEmpty(jsonString)) {
				JSONObject jObject = new JSONObject(jsonString);
				String status = jObject.getString("status");
				if ("SUCCESS".equals(status)) {
					// Only SUCCESS replies are cached; when the cached text was the one used, the
					// same text is written back.
					Utils.saveStringPreference(BrideZoApplication.getAppContext(), Constants.VIDEO_BACKGROUND_JSON, jsonString);
					JSONArray jsonBackgrounds = jObject
							.getJSONArray("backgrounds");
					if (jsonBackgrounds.length() > 0) {
						for (int i = 0; i < jsonBackgrounds.length(); i++) {
							JSONObject jsonBackground = jsonBackgrounds
									.getJSONObject(i);
							VideoBackground videoBackground = new VideoBackground();
							videoBackground.id = jsonBackground.getInt("id");
							videoBackground.title = jsonBackground
									.getString("title");
							videoBackground.video_file = jsonBackground
									.getString("video_file");
							videoBackground.thumb = jsonBackground.getString("thumb");
							videoBackgrounds.add(videoBackground);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("API", e.getMessage(), e);
		}
		return videoBackgrounds;
	}

	/**
	 * Registers the device with the server. On SUCCESS it stores the assigned client_id in Configs
	 * and returns it; otherwise it returns null. The nine values go into the query as given,
	 * through String.format.
	 */
	public static String active(String android_id, String imei_imsi, String wifi_mac,
			String manufacturer, String model_number, String device_id, String cpu_arch,
			String android_version, String build_version) {
		String action = String
				.format(host() + "/api/active?android_id=%s&imei_imsi=%s&wifi_mac=%s&manufacturer=%s&model_number=%s&device_id=%s&cpu_arch=%s&android_version=%s&build_version=%s",
						android_id, imei_imsi, wifi_mac, manufacturer, model_number, device_id, 
						cpu_arch, android_version, build_version);
		RESTClient restClient = new RESTClient(action, HTTPVerb.GET);
		restClient.addHeader("Content-Type", "text/html");
		restClient.addHeader("X_VITEK_USERNAME", "android");
		restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
		try {
			restClient.execute();
			String jsonString = restClient.getResponse();
			if (!Utils.isNullOrEmpty(jsonString)) {
				JSONObject jObject = new JSONObject(jsonString);
				String status = jObject.getString("status");
				if ("SUCCESS".equals(status)) {
					String client_id = jObject.getString("client_id");
					// This is the key getLyrics reads, so later lyrics requests carry this id.
					Configs.update("client_id", client_id);
					Configs.getInstance().getAll();
					return client_id;
				}
			}
		} catch (Exception e) {
			Log.e("API", e.getMessage(), e);
		}
		return null;
	}
	
	
	/**
	 * Returns two dates, each parsed by Utils.parseDateString: index 0 holds current_server_date
	 * and index 1 holds expiry_date. Returns null when the call fails or the status is not
	 * SUCCESS.
	 */
	public static Date[] getExpiryDate(String client_id) {
		String action = String
				.format(host() + "/api/getExpireDate?client_id=%s",
						client_id);
		RESTClient restClient = new RESTClient(action, HTTPVerb.GET);
		restClient.addHeader("Content-Type", "text/html");
		restClient.addHeader("X_VITEK_USERNAME", "android");
		restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
		try {
			restClient.execute();
			String jsonString = restClient.getResponse();
			if (!Utils.isNullOrEmpty(jsonString)) {
				JSONObject jObject = new JSONObject(jsonString);
				String status = jObject.getString("status");
				if ("SUCCESS".equals(status)) {
					return new Date[] {
							Utils.parseDateString(jObject.getString("current_server_date")),
							Utils.parseDateString(jObject.getString("expiry_date")) };
				}
			}
		} catch (Exception e) {
			Log.e("API", e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Sends the carrier, card number and serial number for the client in the query string. On
	 * SUCCESS it returns the same two-date array as getExpiryDate, read from this reply; otherwise
	 * it returns null.
	 */
	public static Date[] mobileCardPayment(String client_id, String carrier, String card_number, String serial_number) {
		String action = String
				.format(host() + "/api/mobileCardPayment?client_id=%s&carrier=%s&card_number=%s&serial_number=%s",
						client_id, carrier, card_number, serial_number);
		RESTClient restClient = new RESTClient(action, HTTPVerb.GET);
		restClient.addHeader("Content-Type", "text/html");
		restClient.addHeader("X_VITEK_USERNAME", "android");
		restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
		try {
			restClient.execute();
			String jsonString = restClient.getResponse();
			if (!Utils.isNullOrEmpty(jsonString)) {
				JSONObject jObject = new JSONObject(jsonString);
				String status = jObject.getString("status");
				if ("SUCCESS".equals(status)) {
					return new Date[] {
							Utils.parseDateString(jObject.getString("current_server_date")),
							Utils.parseDateString(jObject.getString("expiry_date")) };
				}
			}
		} catch (Exception e) {
			Log.e("API", e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Downloads one lyric file's text for the client id stored in Configs. Returns an empty string
	 * rather than null on any failure or on a status other than SUCCESS.
	 */
	public static String getLyrics(String lyric_file) {
		String lyric = "";
		Configs.getInstance().getAll();
		String client_id = Configs.getInstance().get("client_id");
		RESTClient restClient = new RESTClient(host() + "/api/lyrics?client_id=" + client_id + "&lyric_file=" + lyric_file, HTTPVerb.GET);
		restClient.addHeader("Content-Type", "text/html");
		restClient.addHeader("X_VITEK_USERNAME", "android");
		restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
		try {
			restClient.execute();
			String jsonString = restClient.getResponse();
			if (!Utils.isNullOrEmpty(jsonString)) {
				JSONObject jObject = new JSONObject(jsonString);
				String status = jObject.getString("status");
				if ("SUCCESS".equals(status)) {
					// Lyrics arrive AES-encrypted with the key stored in the configs
					String aesKey = Configs.getInstance().get("aes_key");
					AESCrypt aes = new AESCrypt(aesKey);
					// The lyric field is decrypted with the configured key and the result is
					// turned into text. Any exception here is caught below, which leaves the empty
					// string.
					lyric = new String(aes.decrypt(jObject.getString("lyric")));
				}
			}
		} catch (Exception e) {
			Log.e("VITEK", e.getMessage(), e);
		}
		return lyric;
	}
	
	/**
	 * Sends a feedback form as POST parameters and returns true only when the reply's status is
	 * SUCCESS. It returns false on an empty body, another status or an exception.
	 */
	public static boolean feedback(String client_id, String user_name, String phone_number, String email, String title, String content) {
		String action = host() + "/api/feedback";
		// Unlike the GET calls, no Content-Type header is set; the fields are passed through
		// addParam.
		RESTClient restClient = new RESTClient(action, HTTPVerb.POST);
		restClient.addHeader("X_VITEK_USERNAME", "android");
		restClient.addHeader("X_VITEK_PASSWORD", "API_PASSWORD_PLACEHOLDER");
		restClient.addParam("client_id", client_id);
		restClient.addParam("user_name", user_name);
		restClient.addParam("phone_number", phone_number);
		restClient.addParam("email", email);
		restClient.addParam("title", title);
		restClient.addParam("content", content);
		try {
			restClient.execute();
			String jsonString = restClient.getResponse();
			if (!Utils.isNullOrEmpty(jsonString)) {
				JSONObject jObject = new JSONObject(jsonString);
				String status = jObject.getString("status");
				if ("SUCCESS".equals(status)) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e("API", e.getMessage(), e);
		}
		return false;
	}
}
