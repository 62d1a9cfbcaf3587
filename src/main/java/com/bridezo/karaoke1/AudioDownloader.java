/*
 * Caches a song's karaoke audio under the configured local_karaoke folder and returns a path that
 * a player can open. download fetches the remote file once into vitek/audio, named by song number,
 * and returns the local path when the file exists or was just written, or the original URL when
 * fetching fails. delete removes one cached file and clear empties the folder. All three build the
 * same path, so they must stay in step.
 */
package com.bridezo.karaoke1;

import android.util.Log;

import com.bridezo.common.Utils;
import com.bridezo.dto.Song;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioDownloader {

	private final static int READ_SIZE = 2048;

	public static String download(Song song) {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/audio");
		if (!dir.exists())
			dir.mkdirs();
		// Only a URL ending in .mid keeps .mid; every other URL is stored as .mp3, so song 1234
		// becomes 1234.mp3.
		String ext = song.karaoke_file.endsWith(".mid") ? ".mid" : ".mp3";
		File file = new File(dir.getAbsolutePath() + "/" + song.number + ext);
		if (!file.exists()) {
			InputStream is = null;
			try {
				URL url = new URL(song.karaoke_file);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				is = con.getInputStream();
				int size = con.getContentLength();
				byte[] data = null;
				if (-1 == size) {
					// unknown length: grow the buffer until end of stream
					data = new byte[READ_SIZE];
					int offset = 0;
					int w = data.length;
					int remain = w;
					int n = 0;
					while (true) {
						// When the buffer is full it grows by READ_SIZE and keeps every byte, so a
						// full 2048 array becomes 4096 with remain 2048.
						if (remain <= 0) {
							remain = READ_SIZE;
							byte[] newdata = new byte[data.length + READ_SIZE];
							System.arraycopy(data, 0, newdata, 0, data.length);
							data = newdata;
							continue;
						}
						n = is.read(data, offset, remain);
						if (n < 0) {
							// At end of stream the array is cut down to offset, the number of
							// bytes actually read.
							byte[] temp = new byte[offset];
							System.arraycopy(data, 0, temp, 0, temp.length);
							data = temp;
							break;
						}
						offset += n;
						remain -= n;
					}
				} else {
					data = new byte[size];
					int offset = 0;
					int remain = size;
					int n = 0;
					while (remain > 0) {
						n = is.read(data, offset, remain);
						if (n < 0) {
							// A stream shorter than its announced length writes nothing and falls
							// back to the remote URL.
							return song.karaoke_file;
						}
						offset += n;
						remain -= n;
					}
				}

				// A failed write leaves no partial file, so the next request downloads again.
				Utils.writeFile(file, data);

				return file.getAbsolutePath();
			} catch (IOException ex) {
				Log.e("VITEK", ex.getMessage(), ex);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}

		} else {
			return file.getAbsolutePath();
		}
		return song.karaoke_file;
	}

	public static void delete(Song song) {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/audio");
		String ext = song.karaoke_file.endsWith(".mid") ? ".mid" : ".mp3";
		File file = new File(dir.getAbsolutePath() + "/" + song.number + ext);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception ex) {
				return;
			}
		}
	}

	public static void clear() {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/audio");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
