/*
 * Caches a song's lyric text file on local storage, keyed by song number, and gives callers a
 * location to read it from. Both download overloads build the path
 * <local_karaoke>vitek/audio/<number>.txt, fetch the lyric URL over HttpURLConnection when no file
 * is there yet, read the whole body into memory and write it with Utils.writeFile. They return the
 * local path on success or when the file already exists. They return the remote URL instead when
 * the read ends early or an IOException occurs. delete removes a song's cached file using the same
 * path rule.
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

public class LyricDownloader {
	
	/**
	 * Growth step, in bytes, for the buffer used when the server sends no Content-Length.
	 */
	private static final int READ_SIZE = 2048;
	
	public static String download(Song song) {
		// The config value is joined to "vitek/audio" with no separator, so it must end in one for
		// the folder to sit inside it; all three methods build this path the same way and must
		// keep agreeing on it.
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/audio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filePath = dir.getAbsolutePath() + "/" + song.number + ".txt";
		File file = new File(filePath);
		// An existing file counts as a complete cached copy and is returned as it is, with no
		// download and no size check.
		if (!file.exists()) {			
			InputStream inputStream = null;
	        try {
	            URL url = new URL(song.lyric_file);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            inputStream = connection.getInputStream();
	            // getContentLength gives -1 when the response has no length header, which selects
	            // the growing-buffer branch; otherwise the buffer is sized exactly.
	            int size = connection.getContentLength();
	            byte[] buf = null;
	            if (-1 == size) {
	                int readingSize = READ_SIZE;
	                buf = new byte[readingSize];
	 
	                int offset = 0;
	                int readSize = buf.length;
	                // Worked case for a 5000-byte body: the buffer fills at 2048 and grows to
	                // 4096, fills again and grows to 6144, the third read takes 904 bytes leaving
	                // offset at 5000, and the next read returns -1, so the loop breaks and the
	                // trim copies out 5000 bytes.
	                while (readSize > 0) {
	                    int readnum = inputStream.read(buf, offset, readSize);
	                    if (0 > readnum) {
	                        break;
	                    }
	 
	                    offset += readnum;
	                    readSize -= readnum;
	 
	                    // When the free space is used up, the buffer is copied into one READ_SIZE
	                    // bytes longer and readSize resets to that new free space, so each read
	                    // targets the unfilled tail.
	                    if (0 >= readSize) {
	                        readSize = readingSize;
	                        byte[] tmpbuf = new byte[buf.length + readingSize];
	                        System.arraycopy(buf, 0, tmpbuf, 0, buf.length);
	                        buf = tmpbuf;
	                    }
	                }
	                // trim
	                byte[] tmpbuf = new byte[offset];
	                System.arraycopy(buf, 0, tmpbuf, 0, offset);
	                buf = tmpbuf;
	            } else {
	                buf = new byte[size];
	                int offset = 0;
	                int readSize = size;
	                // read may return fewer bytes than asked, so this loops until size bytes are
	                // in; if the stream ends first, the remote URL is returned and nothing is
	                // written, and the finally block still closes the stream.
	                while (readSize > 0) {
	                    int readnum = inputStream.read(buf, offset, readSize);
	                    if (0 > readnum) {
	                        return song.lyric_file;
	                    }
	                    offset += readnum;
	                    readSize -= readnum;
	                }
	            }
	 
                // The file is only created after the whole body is in memory, and a failed write
                // deletes it, so a failed download leaves no cache file behind.
                Utils.writeFile(file, buf);
                filePath = file.getAbsolutePath();
                
	        } catch (IOException e) {
	            Log.e("VITEK", e.getMessage(), e);
	            filePath = song.lyric_file;
	        } finally {
	            if (null != inputStream) {
	                try {
	                    inputStream.close();
	                } catch (Exception e) {
	                }
	            }
	        }
		}
		
		return filePath;
	}
	
	/**
	 * Same download as the Song overload, but it takes the number and lyric URL directly and
	 * returns an already cached path through an early return.
	 */
	public static String download(String number, String lyricFile) {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/audio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filePath = dir.getAbsolutePath() + "/" + number + ".txt";
		File file = new File(filePath);
		if (file.exists()) {
			return filePath;
		}
		InputStream inputStream = null;
        try {
            URL url = new URL(lyricFile);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            inputStream = connection.getInputStream();
            int size = connection.getContentLength();
            byte[] buf = null;
            if (-1 == size) {
                int readingSize = READ_SIZE;
                buf = new byte[readingSize];
 
                int offset = 0;
                int readSize = buf.length;
                while (readSize > 0) {
                    int readnum = inputStream.read(buf, offset, readSize);
                    if (0 > readnum) {
                        break;
                    }
 
                    offset += readnum;
                    readSize -= readnum;
 
                    if (0 >= readSize) {
                        readSize = readingSize;
                        byte[] tmpbuf = new byte[buf.length + readingSize];
                        System.arraycopy(buf, 0, tmpbuf, 0, buf.length);
                        buf = tmpbuf;
                    }
                }
                // trim
                byte[] tmpbuf = new byte[offset];
                System.arraycopy(buf, 0, tmpbuf, 0, offset);
                buf = tmpbuf;
            } else {
                buf = new byte[size];
                int offset = 0;
                int readSize = size;
                while (readSize > 0) {
                    int readnum = inputStream.read(buf, offset, readSize);
                    if (0 > readnum) {
                        return lyricFile;
                    }
                    offset += readnum;
                    readSize -= readnum;
                }
            }
 
            Utils.writeFile(file, buf);
            filePath = file.getAbsolutePath();
            
        } catch (IOException e) {
            Log.e("VITEK", e.getMessage(), e);
            filePath = lyricFile;
        } finally {
            if (null != inputStream) {
                try {
                	inputStream.close();
                } catch (Exception e) {
                }
            }
        }
		
		return filePath;
	}

	/**
	 * Builds the same path as download but does not create the folder, and does nothing when no
	 * cached file exists; the result of File.delete is not checked, so a failed delete goes
	 * unnoticed.
	 */
	public static void delete(Song song) {
		File dir = new File(Configs.getInstance().get("local_karaoke") + "vitek/audio");
		String filePath = dir.getAbsolutePath() + "/" + song.number + ".txt";
		File file = new File(filePath);
		if (file.exists()) {
			try {
				file.delete();
			} catch(Exception e) {
				
			}
		}
	}
}
