/*
 * Holds the in-memory karaoke song catalogue as a process-wide singleton and gives list screens a
 * filtered, sorted view of it. allSongs is the full catalogue. It is filled through addSong, and
 * scanMyKaraoke adds songs built from files in the my-karaoke folder. filter rebuilds currentSongs
 * from allSongs, and getCount and getSong read that view under lockObject. number.txt keeps
 * generated song numbers the same from one scan to the next: readFileNumber loads it, getNumber
 * reuses or allocates numbers, and writeFileNumber saves the map. Other methods push songs into
 * the database from an offline update file, export the catalogue to a spreadsheet, or write it out
 * as tab-separated text.
 */
package com.bridezo.karaoke1;

import android.content.ContentValues;

import com.bridezo.common.Utils;
import com.bridezo.data.Database;
import com.bridezo.dto.Song;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class Songs {
	/**
	 * Guards currentSongs: filter, getCount, getSong and the clear in clearSongs take it, while
	 * allSongs is read and changed without it.
	 */
	private static final Object lockObject = new Object();
	private static Songs instance = null;
	
	/**
	 * Full catalogue; exportCSV sorts this list in place, so its order can change after an export.
	 */
	private final List<Song> allSongs = new ArrayList<Song>();
	/**
	 * The filtered view that filter builds and the list adapter reads through getCount and
	 * getSong.
	 */
	private final List<Song> currentSongs = new ArrayList<Song>();
	/**
	 * Highest number allocated or read from number.txt. Generated numbers start at 200001 and stay
	 * six digits long up to 999999, matching the six-character prefix that readFileNumber parses.
	 */
	private int lastNumber = 200000;
	/**
	 * Maps a my-karaoke file name to its assigned number; saved to and loaded from number.txt.
	 */
	private final Map<String, Integer> numbers = new HashMap<String, Integer>();
	private final List<String> myFavorites = new ArrayList<String>();

	private Songs() {
	}

	/**
	 * Creates the shared instance lazily, on the first call.
	 */
	public static Songs getInstance() {
		if (instance == null) {
			instance = new Songs();
		}
		return instance;
	}

	public void clearSongs() {
		this.allSongs.clear();
		synchronized (lockObject) {
			this.currentSongs.clear();
		}
	}

	/**
	 * Orders songs by the normalised search title, not by the display title.
	 */
	private static final Comparator<Song> comparatorTitle = new Comparator<Song>() {
		public int compare(Song song1, Song song2) {
			return (song1.title_search.compareTo(song2.title_search));
		}
	};
	
	/**
	 * Puts shorter search titles first; filter uses it as a second sorting pass.
	 */
	private static final Comparator<Song> comparatorTitleLength = new Comparator<Song>() {
		public int compare(Song song1, Song song2) {
			int number0 = song1.title_search.length();
			int number1 = song2.title_search.length();

			return (number0 > number1 ? 1 : number0 == number1 ? 0 : -1);
		}
	};
	
	/**
	 * Compares numbers as integers, so "99" comes before "100". If either number fails to parse,
	 * the first song is reported as the smaller one.
	 */
	private static final Comparator<Song> comparatorNumber = new Comparator<Song>() {
		public int compare(Song song1, Song song2) {
			try {
				int number0 = Integer.parseInt(song1.number);
				int number1 = Integer.parseInt(song2.number);

				return (number0 > number1 ? 1 : number0 == number1 ? 0 : -1);
			} catch (Exception ex) {
			}

			return -1;
		}
	};

	/**
	 * Rebuilds currentSongs from allSongs, then sorts it. A song is kept only if it passes each
	 * check below whose argument is given, meaning a non-empty string or a non-null Boolean. When
	 * every argument is empty, the whole catalogue is copied. The number is matched as a
	 * substring, so "12" keeps both "123456" and "001200", while keywords must be a prefix of
	 * title_search or title_shortcut.
	 */
	public void filter(String number, String keywords, String language, String singer, String music_by, String genre, Boolean is_free, String karaoke_type, Boolean is_favorite, Boolean is_new, Boolean is_local, boolean sortByTitle) {
		synchronized (lockObject) {
			// The list is built entirely inside the lock, so getCount and getSong, which take the
			// same lock, see either the old list or the finished one.
			this.currentSongs.clear();

			if (Utils.isNullOrEmpty(number) && Utils.isNullOrEmpty(keywords) 
					&& Utils.isNullOrEmpty(language) && Utils.isNullOrEmpty(singer) 
					&& Utils.isNullOrEmpty(music_by) && Utils.isNullOrEmpty(genre) 
					&& Utils.isNullOrEmpty(karaoke_type) && is_free == null && is_favorite == null 
					&& is_new == null && is_local == null) {
				this.currentSongs.addAll(this.allSongs);
			} else {
				for (Song song : this.allSongs) {
					boolean isMatched = true;

					if (isMatched && !Utils.isNullOrEmpty(number)) {
						if (song.number.contains(number)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && !Utils.isNullOrEmpty(keywords)) {
						if (song.title_search.startsWith(keywords) || song.title_shortcut.startsWith(keywords)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}

					if (isMatched && !Utils.isNullOrEmpty(language)) {
						if (song.language.equalsIgnoreCase(language)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}

					if (isMatched && !Utils.isNullOrEmpty(singer)) {
						// A song with an empty or null singer_search never matches a singer
						// filter; genre below works the same way.
						if (!Utils.isNullOrEmpty(song.singer_search) && song.singer_search.startsWith(singer)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && !Utils.isNullOrEmpty(genre)) {
						if (!Utils.isNullOrEmpty(song.genre_search) && song.genre_search.startsWith(genre)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && !Utils.isNullOrEmpty(karaoke_type)) {
						// Exact, case-sensitive match, unlike the language check above.
						if (song.karaoke_type.equals(karaoke_type)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && is_free != null) {
						// Keeps the song when its flag equals the requested value; the three flag
						// checks below follow the same pattern.
						if ((song.is_free && is_free) || (!song.is_free && !is_free)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && is_favorite != null) {
						if ((song.is_favorite && is_favorite) || (!song.is_favorite && !is_favorite)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && is_new != null) {
						if ((song.is_new && is_new) || (!song.is_new && !is_new)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}
					
					if (isMatched && is_local != null) {
						if ((song.is_local && is_local) || (!song.is_local && !is_local)) {
							isMatched = true;
						} else {
							isMatched = false;
						}
					}

					if (isMatched) {
						this.currentSongs.add(song);
					}
				}
			}
			
			// With keywords "an", titles "ann", "anb", "an" end up as "an", "anb", "ann". The
			// shortest match comes first, and the two equal-length titles keep their alphabetical
			// order because Collections.sort is stable.
			if (sortByTitle) {
				Collections.sort(this.currentSongs, comparatorTitle);
				
				if (!Utils.isNullOrWhiteSpace(keywords)) {
					Collections.sort(this.currentSongs, comparatorTitleLength);
				}
			} else {	
				Collections.sort(this.currentSongs, comparatorNumber);
			}
		}
	}

	public int getCount() {
		synchronized (lockObject) {
			return this.currentSongs.size();
		}
	}

	/**
	 * Returns null rather than throwing for any position outside the current view.
	 */
	public Song getSong(int position) {
		synchronized (lockObject) {
			if (position >= 0 && position < this.currentSongs.size()) {
				return this.currentSongs.get(position);
			} else {
				return null;
			}
		}
	}

	/**
	 * Reloads the catalogue. It clears both lists, asks the database to load the local or the full
	 * song set, loads local info when isLocal is set, and then appends the my-karaoke files.
	 * currentSongs stays empty until filter runs again.
	 */
	public void getAllSong(boolean isLocal) {
		this.clearSongs();
		
		Database.getInstance().getAllSongs(isLocal);
		
		if (isLocal) {
			LocalDataManager.getInstance().loadInfo();
		}
		
		this.scanMyKaraoke();
	}
	
	/**
	 * Counts favourites in allSongs, not in the filtered view; when isLocal is set, only songs
	 * also marked local are counted.
	 */
	public int getNumberOfFavoriteSongs(boolean isLocal) {
		int numberOfFavoriteSongs = 0;
		
		if (isLocal) {
			for (Song song : this.allSongs) {
				if (song.is_local && song.is_favorite) {
					numberOfFavoriteSongs++;
				}
			}
		} else {
			for (Song song : this.allSongs) {
				if (song.is_favorite) {
					numberOfFavoriteSongs++;
				}
			}
		}
		
		return numberOfFavoriteSongs;
	}
		
	// Gan cho nhung bai hat ton tai trong folder karaoke
	public void scanLocalKaraoke() {
		String localKaraokeDir = LocalKaraoke.getInstance().getDir();
		String[] fileNames = LocalKaraoke.getInstance().getAllFiles();
		
		String[] shortNames = new String[fileNames.length];
		boolean[] checkeds = new boolean[fileNames.length];
		
		for (int i = 0; i < fileNames.length; i++) {
			checkeds[i] = false;
			
			// Expects a dot in each file name; without one, indexOf returns -1 and substring
			// throws.
			int dotPos = fileNames[i].indexOf(".");
			shortNames[i] = fileNames[i].substring(0, dotPos);
		}
		
		if (fileNames.length > 0) {
			for (Song song : this.allSongs) {
				for (int i = 0; i < fileNames.length; i++) {
					// Skips files already matched, so each file marks at most one song: the first
					// with that number in allSongs order.
					if (checkeds[i]) {
						continue;
					}
					
					if (song.number.equals(shortNames[i])) {
						song.is_local = true;
						song.karaoke_file = String.format("%s/%s", localKaraokeDir, fileNames[i]);
						song.lyric_file = String.format("%s/%s.txt", localKaraokeDir, shortNames[i]);
						checkeds[i] = true;
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Accepts exactly six characters that Integer.parseInt accepts, such as "012345"; anything
	 * else returns false, after printing the parse error.
	 */
	private boolean isMyKaraokeSongNumber(String numberStr) {
		try {
			if (numberStr.length() == 6) {
				Integer.parseInt(numberStr); 
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns the number already stored for filename, or the next value after lastNumber. It does
	 * not record the new number; scanMyKaraoke puts it into numbers so it gets saved.
	 */
	private int getNumber(String filename) {
		int number;

		if (this.numbers.containsKey(filename)) {
			number = this.numbers.get(filename);
		} else {
			this.lastNumber++;
			number = this.lastNumber;
		}

		return number;
	}

	/**
	 * Each line is six digits followed by the file name, so "200003Song-Singer.mp4" maps
	 * "Song-Singer.mp4" to 200003. Lines of six characters or fewer are skipped. Any read or parse
	 * error silently stops the load, keeping the entries read so far. lastNumber can only rise
	 * here.
	 */
	public void readFileNumber() {		
		this.numbers.clear();
		
		File file = new File(MyKaraoke.getInstance().getDir() + "/number.txt");
		
		try {
			if (file.exists()) {
				InputStream is = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);

				String line;
				
				while ((line = br.readLine()) != null) {
					if (line.length() > 6) {
						int number = Integer.parseInt(line.substring(0, 6));
						// Lines are not stored in order, so keep the highest number seen
						this.lastNumber = Math.max(this.lastNumber, number);
						this.numbers.put(line.substring(6), number);
					}
				}

				is.close();
				isr.close();
				br.close();
			}
		} catch (Exception e) { 
		}
	}

	/**
	 * Overwrites number.txt with each entry of numbers, in the format readFileNumber parses and in
	 * HashMap iteration order; errors are printed, not thrown.
	 */
	public void writeFileNumber() {
		File file = new File(MyKaraoke.getInstance().getDir() + "/number.txt");
		
		try { 
			FileOutputStream fos = new FileOutputStream(file);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			
			for (String key : numbers.keySet()) {
				out.write(String.valueOf(numbers.get(key)) + key);
				out.newLine();
	        }
			
			out.flush();
			out.close();
			fos.close(); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Gan cho nhung bai hat ton tai trong thu muc my_karaoke
	public void scanMyKaraoke() {
		Song song;
		this.readFileNumber();
		String myKaraokeDir = MyKaraoke.getInstance().getDir();
		String[] fileNames = MyKaraoke.getInstance().getAllFiles();
		
		if (fileNames.length > 0) {
			for (int i = 0; i < fileNames.length; i++) {
				song = new Song();
				
				// Cuts off the last four characters as the extension, then splits on "-".
				// "123456-Title-A-B.mp4" gives number 123456, title "Title" and singer "A & B".
				// "Title-A.mp4" gets a stored or newly allocated number, title "Title" and singer
				// "A".
				String[] tags = fileNames[i].substring(0, fileNames[i].length() - 4).split("-");
				
				song.title = "";
				song.singer = "";
				
				if (isMyKaraokeSongNumber(tags[0])) {
					song.number = tags[0];
					song.arr_num = song.number;
					
					if (tags.length > 1) {
						song.title = tags[1].trim();
					}
					
					for (int j = 2; j < tags.length; j++) {
						song.singer += tags[j].trim();
						
						if (j < tags.length - 1) {
							song.singer += " & ";
						}
					}
				} else {
					// The number is put into numbers so that writeFileNumber saves a newly
					// allocated one.
					int number = getNumber(fileNames[i]);
					song.number = String.valueOf(number); 
					song.arr_num = song.number;
					numbers.put(fileNames[i], number);
					
					song.title = tags[0].trim();
					
					for (int j = 1; j < tags.length; j++) {
						song.singer += tags[j].trim();
						
						if (j < tags.length - 1) {
							song.singer += " & ";
						}
					}
				}

				song.karaoke_file = String.format("%s/%s", myKaraokeDir, fileNames[i]);
				song.karaoke_type = "mtv";

				// title_search and title_shortcut must not be null, because the comparators and
				// the keyword filter call methods on them directly.
				song.title_shortcut = "";
				song.title_search = "";
				song.music_by = "";
				song.lyric_by = "";
				song.singer_search = "";
				
				song.genre = "MTV";
				song.genre_search = "mtv";
				song.language = "vi";
				song.is_free = true;
				song.is_new = false;
				song.short_lyric = "";
				song.title_search2 = "";
				song.lyric_file = "";
				song.is_local = true;
				Utils.createSearchTitle(song);

				addSong(song);
			}
		}
		
		this.writeFileNumber();
	}
	
	/**
	 * Applies an offline update file encoded in UTF-16. The first line is a version number, and
	 * the other lines are read only when it is greater than the stored "version" setting, which
	 * defaults to 0. A line with 16 tab-separated fields becomes a song passed to update with that
	 * version. A line holding only a song number deletes that song from the "song" table.
	 */
	public void updateOffline() {
		File file = LocalKaraoke.getInstance().getUpdateOfflineFile();
		
		if (file == null) {
			return;
		}

		try {
			if (file.exists()) {
				InputStream is = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(is, "UTF-16");
				BufferedReader br = new BufferedReader(isr);

				String line;
				String[] tag;

				int newVersion = -1;
				ArrayList<String> lines = new ArrayList<String>();

				try {
					line = br.readLine();
					int currentVersion = Configs.getInstance().getInt("version", 0);

					// A blank first line leaves newVersion at -1, below the default stored version
					// of 0.
					if (!Utils.isNullOrWhiteSpace(line)) {
						newVersion = Integer.parseInt(line);
					}

					if (newVersion > currentVersion) {
						while ((line = br.readLine()) != null) {
							lines.add(line);
						}
					}
				} finally {
					is.close();
					isr.close();
					br.close();
				}

				// Thuc hien them moi hoac update
				ArrayList<Song> songs = new ArrayList<Song>();
				ArrayList<String> deleteSongNumbers = new ArrayList<String>();

				for (String l : lines) {
					tag = l.split("\t");

					if (tag.length == 16) {
						try {
							Song song = new Song();

							song.number = tag[0];
							song.title = tag[1];
							song.title_shortcut = tag[2];
							song.title_search = tag[3];
							song.music_by = tag[4];
							song.lyric_by = tag[5];
							song.singer = tag[6];
							song.singer_search = tag[7];
							song.genre = tag[8];
							song.genre_search = tag[9];
							song.karaoke_type = tag[10];
							song.language = tag[11];
							song.is_free = tag[12].equals("1");
							song.is_new = tag[13].equals("1");
							song.short_lyric = tag[14];
							song.arr_num = tag[15];
							song.title_search2 = "";
							// Paths here are relative: number "123456" with type "mp3" gives
							// "123456.mp3" and "123456.txt".
							song.karaoke_file = String.format("%s.%s", song.number, song.karaoke_type);
							song.lyric_file = String.format("%s.txt", song.number);

							songs.add(song);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (tag.length == 1 && Utils.isSongNumber(tag[0])) {
						// Danh sach cac bai hat can xoa
						deleteSongNumbers.add(tag[0]);
					}
				}

				if (songs.size() > 0) {
					update(songs, String.valueOf(newVersion), "0");
				}

				if (deleteSongNumbers.size() > 0) {
					for (String number : deleteSongNumbers) {
						Database.getInstance().delete("song", "number", number);
					}

					Configs.update("version", String.valueOf(newVersion));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Upserts one song by number: it updates the row when one with this number exists and inserts
	 * otherwise. Unlike update(Song), it does not write is_favorite or is_new, but it does write
	 * the three title search fields.
	 */
	public static void insert(Song song) {
		ContentValues values = new ContentValues();
		values.put("number", song.number);
		values.put("genre", song.genre);
		values.put("is_free", song.is_free ? 1 : 0);
		values.put("karaoke_file", song.karaoke_file);
		values.put("karaoke_track", song.karaoke_track);
		values.put("karaoke_type", song.karaoke_type);
		values.put("language", song.language);
		values.put("lyric_by", song.lyric_by);
		values.put("lyric_file", song.lyric_file);
		values.put("music_by", song.music_by);
		values.put("short_lyric", song.short_lyric);
		values.put("singer", song.singer);
		values.put("title", song.title);
		values.put("title_shortcut", song.title_shortcut);
		values.put("title_search", song.title_search);
		values.put("title_search2", song.title_search2);
		values.put("version", song.version);

		// Escape quotes so the number cannot break out of the SQL literal
		String escapedNumber = String.valueOf(song.number).replace("'", "''");

		if (Database.getInstance().exists("song", String.format("%s='%s'", "number", escapedNumber))) {
			Database.getInstance().update("song", "number", song.number, values);
		} else {
			Database.getInstance().insert("song", values);
		}
	}

	/**
	 * Passes the whole batch and both version strings to Database.insertOrUpdate; updateOffline
	 * passes "0" as new_songs_version.
	 */
	public static void update(List<Song> songs, String lastest_version, String new_songs_version) {
		Database.getInstance().insertOrUpdate("song", songs, lastest_version, new_songs_version);
	}

	/**
	 * Never inserts; returns true only when Database.update returns a positive value for the row
	 * with this number.
	 */
	public static boolean update(Song song) {
		ContentValues values = new ContentValues();
		values.put("number", song.number);
		values.put("genre", song.genre);
		values.put("is_free", song.is_free ? 1 : 0);
		values.put("karaoke_file", song.karaoke_file);
		values.put("karaoke_track", song.karaoke_track);
		values.put("karaoke_type", song.karaoke_type);
		values.put("language", song.language);
		values.put("lyric_by", song.lyric_by);
		values.put("lyric_file", song.lyric_file);
		values.put("music_by", song.music_by);
		values.put("short_lyric", song.short_lyric);
		values.put("singer", song.singer);
		values.put("title", song.title);
		values.put("version", song.version);
		values.put("is_favorite", song.is_favorite ? 1 : 0);
		values.put("is_new", song.is_new ? 1 : 0);

		return Database.getInstance().update("song", "number", song.number, values) <= 0 ? false : true;
	}

	/**
	 * Linear search of allSongs that returns the first song whose number or arr_num equals the
	 * argument; "000000" always gives null.
	 */
	public Song find(String number) {
		if (!number.equals("000000")) {
			for (Song s : this.allSongs) {
				if (s.number.equals(number) || s.arr_num.equals(number)) {
					return s;
				}
			}
		}
		
		return null;
	}
	
	public void addSong(Song song) {
		allSongs.add(song);
	}

	/**
	 * Writes an .xls workbook through Apache POI under the local_karaoke path. Type 0 lists all
	 * songs, type 1 lists mp3 and midi songs, and type 2 lists mtv songs, with types compared
	 * case-insensitively. Returns the file path, or null after printing any error.
	 */
	public String exportCSV(int type) {
		try {
			String pathFile = Configs.getInstance().get("local_karaoke");

			if (type == 0) {
				pathFile += "vitek/list_all.xls";
			}

			if (type == 1) {
				pathFile += "vitek/list_mp3_midi.xls";
			}

			if (type == 2) {
				pathFile += "vitek/list_mtv.xls";
			}

			File file = new File(pathFile);

			if (file.exists()) {
				file.delete();
			}

			HSSFWorkbook hwb = new HSSFWorkbook();
			HSSFSheet sheet = hwb.createSheet("VITEK");

			HSSFRow rowhead = sheet.createRow((short) 0);
			rowhead.createCell(0, Cell.CELL_TYPE_STRING).setCellValue("VITEK");
			rowhead.createCell(1, Cell.CELL_TYPE_STRING).setCellValue("VTB");
			rowhead.createCell(2, Cell.CELL_TYPE_STRING).setCellValue("TÊN BÀI HÁT");
			rowhead.createCell(3, Cell.CELL_TYPE_STRING).setCellValue("CA SĨ");
			rowhead.createCell(4, Cell.CELL_TYPE_STRING).setCellValue("TÁC GIẢ");
			rowhead.createCell(5, Cell.CELL_TYPE_STRING).setCellValue("LỜI BÀI HÁT");

			file.createNewFile();

			// Sorts allSongs itself, so the catalogue stays in title order after the export.
			Collections.sort(this.allSongs, comparatorTitle);
			
			// Data rows start below the header row and the index grows only for exported songs, so
			// no rows are left blank.
			int n = 1;
			
			for (Song song : this.allSongs) {
				if (type == 0 || (type == 2 && song.karaoke_type.equalsIgnoreCase("mtv"))
						|| (type == 1 && (song.karaoke_type.equalsIgnoreCase("mp3") || song.karaoke_type.equalsIgnoreCase("midi")))) {
					
					HSSFRow row = sheet.createRow(n);
					row.createCell(0, Cell.CELL_TYPE_STRING).setCellValue(song.number);
					row.createCell(1, Cell.CELL_TYPE_STRING).setCellValue(song.arr_num);
					row.createCell(2, Cell.CELL_TYPE_STRING).setCellValue(song.title);
					row.createCell(3, Cell.CELL_TYPE_STRING).setCellValue(song.singer);
					row.createCell(4, Cell.CELL_TYPE_STRING).setCellValue(song.music_by);
					row.createCell(5, Cell.CELL_TYPE_STRING).setCellValue(song.short_lyric);
					
					n++;
				}
			}

			FileOutputStream fileOut = new FileOutputStream(file);
			try {
				hwb.write(fileOut);
			} finally {
				fileOut.close();
			}

			return pathFile;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public int getCountAll() {
		return this.allSongs.size();
	}

	// Lay danh sach tat ca bai hat trong dien thoai
	public byte[] getSongsData() {
		StringBuffer stringBuffer = new StringBuffer();

		for (Song s : allSongs) {
			stringBuffer.append(s.number)
					.append("\t").append(s.title)
					.append("\t").append(s.title_shortcut)
					.append("\t").append(s.title_search)
					.append("\t").append(s.title_search2)
					.append("\t").append(s.singer)
					.append("\t").append(s.genre)
					.append("\t").append(s.genre_search)
					.append("\t").append(s.short_lyric)
					.append("\t").append(s.language)
					.append("\t").append(s.is_favorite ? 1 : 0)
					.append("\t").append(s.is_free ? 1 : 0)
					.append("\t").append(s.is_new)
					.append("\n");
		}

		// Removes the last newline; an empty catalogue gives an empty array.
		if (stringBuffer.length() > 0) {
			stringBuffer.setLength(stringBuffer.length() - 1);
		}
		
		return String.valueOf(stringBuffer).getBytes();
	}
}
