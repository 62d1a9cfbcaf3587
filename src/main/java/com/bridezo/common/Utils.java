package com.bridezo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridezo.dto.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrWhiteSpace(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringPreference(Context context, String key) {
		// A missing key reads as "".
		return getPreferences(context).getString(key, "");
	}

	public static void saveStringPreference(Context context, String key, String value) {
		// commit writes synchronously, so a read right after sees the value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getIntPreference(Context context, String key) {
		// A missing key reads as 0.
		return getPreferences(context).getInt(key, 0);
	}

	public static void saveIntPreference(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/** Server dates are "yyyy-MM-dd HH:mm:ss". */
	public static Date parseDateString(String s) throws ParseException {
		// A new formatter is made on each call because SimpleDateFormat instances must not be
		// shared between threads. The text is read in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
	}

	/** True while the account is valid: the server date is before the expiry date. */
	public static boolean compareDate(Date serverDate, Date expiryDate) {
		// Equal dates count as expired.
		return serverDate.before(expiryDate);
	}

	/** Big-endian int of the first 4 bytes. */
	public static int bytesToInt(byte[] bytes) {
		// Throws BufferUnderflowException for fewer than 4 bytes and ignores any bytes after the
		// fourth, e.g. {0,0,1,0} gives 256.
		return ByteBuffer.wrap(bytes).getInt();
	}

	/** Digits only, e.g. a song number or part of one. */
	public static boolean isSongNumber(String s) {
		// An empty string is not a number.
		return s != null && s.matches("[0-9]+");
	}

	/** 123 -> "000123". */
	public static String intToNumber(int number) {
		// Numbers over six digits keep all their digits, e.g. 1234567 gives "1234567".
		return String.format(Locale.US, "%06d", number);
	}

	/** Lower case without Vietnamese marks: "Đêm Đông" -> "dem dong". */
	public static String convertToSearchText(String s) {
		String text = Normalizer.normalize(s.toLowerCase(Locale.US), Normalizer.Form.NFD);
		// NFD splits letters from their marks, and \p{M} drops the marks. đ has no decomposition,
		// so it is replaced on its own; lower-casing has already turned Đ into đ.
		return text.replaceAll("\\p{M}", "").replace('\u0111', 'd');
	}

	/** Fills title_search, title_shortcut (the first letters of its words) and singer_search. */
	public static void createSearchTitle(Song song) {
		// A null title or singer throws here.
		song.title_search = convertToSearchText(song.title);
		StringBuilder shortcut = new StringBuilder();
		// A leading space yields an empty first word, which the check below skips.
		for (String word : song.title_search.split("\\s+")) {
			if (word.length() > 0) {
				shortcut.append(word.charAt(0));
			}
		}
		song.title_shortcut = shortcut.toString();
		song.singer_search = convertToSearchText(song.singer);
	}

	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Writes data to the file; a failed write deletes the file, so no partial file is left. */
	public static void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			outputStream.write(data);
		} catch (IOException ex) {
			file.delete();
			throw ex;
		} finally {
			// On failure the file is deleted before the stream is closed, and the write error is
			// what propagates.
			outputStream.close();
		}
	}

	/** prefix + "yyyyMMddHHmmss" of now + suffix. */
	public static String generateFileNameUsingDatetime(String prefix, String suffix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + suffix;
	}
}
