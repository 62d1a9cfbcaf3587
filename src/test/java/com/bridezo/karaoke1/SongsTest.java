/*
 * Tests the Songs catalogue and SongQueue singletons directly, without the sing screen. song()
 * fills every field, derives the search title through Utils.createSearchTitle and adds the song to
 * the catalogue, and filter() runs Songs.filter and joins the resulting numbers. Tests that touch
 * the database or storage call initDb first, then write files under vitek/ with storageFile: the
 * UTF-16 update file, local karaoke files, my_karaoke videos and their number file. They check
 * what the update, the scanners, the exporter and getSongsData produce from them.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bridezo.common.Utils;
import com.bridezo.dto.Song;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

public class SongsTest extends AppTest {
	/** A song added to the catalogue; search fields made from the title as the app does. */
	private static Song song(String number, String title, String type) {
		Song s = new Song();
		s.number = number;
		s.arr_num = number;
		s.title = title;
		s.singer = "Ca Si";
		// Mùa Xuân gives the shortcut mx and the search title mua xuan, as
		// songsDataIsOneTabLinePerSong shows; title_search2 is then cleared.
		Utils.createSearchTitle(s);
		s.title_search2 = "";
		s.music_by = "NS";
		s.lyric_by = "";
		s.genre = "Tru tinh";
		s.genre_search = "tru-tinh";
		s.karaoke_type = type;
		s.language = "vi";
		s.short_lyric = "loi";
		Songs.getInstance().addSong(s);
		return s;
	}

	private static String filter(String number, String keywords, String language, String genre, Boolean free,
			Boolean favorite, Boolean isNew, Boolean local, boolean byTitle) {
		Songs songs = Songs.getInstance();
		// Only number, keywords, language, genre, free, favorite, new, local and byTitle vary
		// here, and the other three filter arguments are always null.
		songs.filter(number, keywords, language, null, null, genre, free, null, favorite, isNew, local, byTitle);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < songs.getCount(); i++) {
			b.append(songs.getSong(i).number).append(' ');
		}
		return b.toString().trim();
	}

	/** Update file as the offline update reads it: UTF-16, a version line, then the song lines. */
	private static void applyUpdate(String version, String... lines) throws Exception {
		StringBuilder b = new StringBuilder(version).append('\n');
		for (String line : lines) {
			b.append(line).append('\n');
		}
		storageFile("vitek/update.txt", b.toString().getBytes("UTF-16"));
		Songs.getInstance().updateOffline();
		// Configs is reloaded before the test reads the version that the update stored.
		Configs.getInstance().getAll();
	}

	private static String line(String number, String title) {
		return number + "\t" + title + "\tbc\tbai ca\tNS\tLoi\tCS\tcs\tTru tinh\ttru-tinh\tmp3\tvi\t1\t0\tngan\t" + number;
	}

	@Test
	public void offlineUpdateAddsUpdatesDeletesAndIgnoresOlderVersions() throws Exception {
		initDb();
		// Version 3 adds two songs; version 4 changes 123456 and deletes 123457 with a number-only
		// line; version 2 is below 4, so its add and delete are ignored.
		applyUpdate("3", line("123456", "Bài Ca"), line("123457", "Xa Quê"));
		applyUpdate("4", line("123456", "Bài Ca Mới"), "123457");
		applyUpdate("2", line("123458", "Cũ"), "123456");

		// Reloads the catalogue, so the asserts see what the updates stored.
		Songs.getInstance().getAllSong(true);

		assertEquals(4, Configs.getInstance().getInt("version", 0));
		assertEquals(1, Songs.getInstance().getCountAll());
		Song s = Songs.getInstance().find("123456");
		// The file names are the number plus the type field (mp3) and .txt, and the fields 1 and 0
		// become is_free true and is_new false.
		assertEquals("Bài Ca Mới|123456.mp3|123456.txt|bai ca|tru-tinh|true|false", s.title + "|" + s.karaoke_file
				+ "|" + s.lyric_file + "|" + s.title_search + "|" + s.genre_search + "|" + s.is_free + "|" + s.is_new);
		assertNull(Songs.getInstance().find("123457"));
	}

	@Test
	public void filterMatchesEachRuleAndSorts() {
		Song a = song("100012", "Mùa Xuân", "mp3");
		Song b = song("101234", "Mưa", "mp3");
		Song c = song("120000", "Mùa Thu Xa", "mp3");
		Song d = song("200001", "Xa Xôi", "mp3");
		a.is_free = true;
		a.is_new = true;
		b.language = "en";
		b.genre_search = "nhac-tre";
		b.is_favorite = true;
		b.is_local = true;
		d.genre_search = "nhac-tre";

		// Without keywords the songs are ordered by number.
		assertEquals("100012 101234 120000 200001", filter(null, null, null, null, null, null, null, null, false));
		// byTitle with empty keywords orders by title instead of number.
		assertEquals("101234 120000 100012 200001", filter(null, "", null, null, null, null, null, null, true));
		// The number matches anywhere in it: 100012 ends in 12, and 200001 has no 12.
		assertEquals("100012 101234 120000", filter("12", null, null, null, null, null, null, null, false));
		// Prefix of title_search or title_shortcut; shorter titles first, then by title.
		assertEquals("101234 100012 120000", filter(null, "mua", null, null, null, null, null, null, true));
		// mx matches the shortcut of Mùa Xuân.
		assertEquals("100012", filter(null, "mx", null, null, null, null, null, null, true));
		// Mùa Thu Xa contains "xa" but does not start with it, so only 200001 matches.
		assertEquals("200001", filter(null, "xa", null, null, null, null, null, null, true));
		// EN finds the song whose language is en, so case is ignored.
		assertEquals("101234", filter(null, null, "EN", null, null, null, null, null, false));
		// Matches the genre_search tru-tinh and leaves out nhac-tre.
		assertEquals("100012 120000", filter(null, null, null, "tru", null, null, null, null, false));
		assertEquals("101234 120000 200001", filter(null, null, null, null, false, null, null, null, false));
		assertEquals("101234", filter(null, null, null, null, null, true, null, null, false));
		assertEquals("100012", filter(null, null, null, null, null, null, true, null, false));
		assertEquals("100012 120000 200001", filter(null, null, null, null, null, null, null, false, false));
		// Rules combine: 100012 is new and 101234 is en, which leaves 120000 and 200001.
		assertEquals("120000 200001", filter("1", null, "vi", null, null, null, false, null, false));
	}

	@Test
	public void findAndFavoriteCount() {
		Song a = song("100001", "A", "mp3");
		Song b = song("000000", "B", "mp3");
		Song c = song("100003", "C", "mp3");
		a.arr_num = "777";
		a.is_favorite = true;
		b.is_favorite = true;
		b.is_local = true;
		c.is_local = true;

		// find looks up both number and arr_num.
		assertSame(a, Songs.getInstance().find("100001"));
		assertSame(a, Songs.getInstance().find("777"));
		// Returns null for 000000 even though B was added with that number.
		assertNull(Songs.getInstance().find("000000"));
		assertNull(Songs.getInstance().find("100002"));
		// true leaves out one of the two favourites; a and b differ only in is_local.
		assertEquals(1, Songs.getInstance().getNumberOfFavoriteSongs(true));
		assertEquals(2, Songs.getInstance().getNumberOfFavoriteSongs(false));
	}

	@Test
	public void scanLocalKaraokeMarksSongsWithAFile() throws Exception {
		initDb();
		Song a = song("100001", "A", "mp3");
		Song b = song("100002", "B", "mp3");
		storageFile("vitek/local_karaoke/100001.mp3", new byte[1]);
		storageFile("vitek/local_karaoke/100001.txt", new byte[1]);
		storageFile("vitek/local_karaoke/100002.txt", new byte[1]);

		// Only a song whose karaoke_type file exists becomes local and gets both paths; 100002 has
		// only its .txt.
		Songs.getInstance().scanLocalKaraoke();

		String dir = Environment.getExternalStorageDirectory() + "/vitek/local_karaoke/";
		assertTrue(a.is_local);
		assertEquals(dir + "100001.mp3", a.karaoke_file);
		assertEquals(dir + "100001.txt", a.lyric_file);
		assertFalse(b.is_local);
	}

	@Test
	public void myKaraokeNumbersKeptInNumberFile() throws Exception {
		initDb();
		// The name gives number, title and two singers; the other two videos get their numbers
		// from number.txt, which also lists 200009 for a file that does not exist.
		storageFile("vitek/my_karaoke/200005-Mùa Xuân-Ca Si A-Ca Si B.mp4", new byte[1]);
		storageFile("vitek/my_karaoke/Hello-Singer.mp4", new byte[1]);
		storageFile("vitek/my_karaoke/New Song.mp4", new byte[1]);
		storageFile("vitek/my_karaoke/number.txt", "200009Gone.mp4\n200003Hello-Singer.mp4\n".getBytes("UTF-8"));
		Songs songs = Songs.getInstance();

		songs.scanMyKaraoke();
		songs.clearSongs();
		// Scanning again after clearSongs checks that the numbers stay the same.
		songs.scanMyKaraoke();

		Song s = songs.find("200005");
		assertEquals("Mùa Xuân|Ca Si A & Ca Si B|mtv|mua xuan|true", s.title + "|" + s.singer + "|" + s.karaoke_type
				+ "|" + s.title_search + "|" + s.is_local);
		File numbers = new File(Environment.getExternalStorageDirectory(), "vitek/my_karaoke/number.txt");
		assertEquals(numbers.getParent() + "/Hello-Singer.mp4", songs.find("200003").karaoke_file);
		assertEquals("Singer", songs.find("200003").singer);
		// New Song, missing from number.txt, gets 200010, one past the listed 200009, and its line
		// is appended to that file.
		assertEquals("New Song", songs.find("200010").title);
		assertEquals(3, songs.getCountAll());
		assertTrue(new String(Files.readAllBytes(numbers.toPath()), "UTF-8").contains("200010New Song.mp4\n"));
	}

	private static String row(Song s) {
		return "\n" + s.number + "," + s.arr_num + "," + s.title + "," + s.singer + "," + s.music_by + "," + s.short_lyric;
	}

	private static String xls(int type) throws Exception {
		// The returned path is kept relative to external storage, then each row of the VITEK
		// sheet, header included, is joined by its first six cells.
		String path = Songs.getInstance().exportCSV(type);
		StringBuilder b = new StringBuilder(path.substring(Environment.getExternalStorageDirectory().getPath().length()));
		for (Row row : new HSSFWorkbook(new FileInputStream(path)).getSheet("VITEK")) {
			b.append('\n');
			for (int i = 0; i < 6; i++) {
				b.append(i > 0 ? "," : "").append(row.getCell(i).getStringCellValue());
			}
		}
		return b.toString();
	}

	@Test
	public void exportCsvWritesTheSongsOfTheType() throws Exception {
		initDb();
		Songs.getInstance().getAllSong(true);
		Song a = song("100001", "Mùa Xuân", "mp3");
		Song b = song("100002", "Bài Ca", "MIDI");
		Song c = song("100003", "Chiều", "mtv");
		Song d = song("100004", "Đêm", "vocal");
		String head = "\nVITEK,VTB,TÊN BÀI HÁT,CA SĨ,TÁC GIẢ,LỜI BÀI HÁT";

		// Type 0 lists every type ordered by title; type 1 takes mp3 and MIDI (case as given),
		// type 2 only mtv, and the vocal song only appears in type 0.
		assertEquals("/vitek/list_all.xls" + head + row(b) + row(c) + row(d) + row(a), xls(0));
		assertEquals("/vitek/list_mp3_midi.xls" + head + row(b) + row(a), xls(1));
		assertEquals("/vitek/list_mtv.xls" + head + row(c), xls(2));
	}

	@Test
	public void songsDataIsOneTabLinePerSong() throws Exception {
		Song a = song("100001", "Mùa Xuân", "mp3");
		Song b = song("100002", "Bài Ca", "mp3");
		a.is_favorite = true;
		b.is_free = true;
		b.is_new = true;
		b.title_search2 = "bai";

		// Columns are number, title, shortcut, search title, title_search2, singer, genre,
		// genre_search, short lyric, language, is_free and is_new as 1/0, then is_favorite as
		// true/false, with no newline after the last line.
		assertEquals("100001\tMùa Xuân\tmx\tmua xuan\t\tCa Si\tTru tinh\ttru-tinh\tloi\tvi\t1\t0\tfalse\n"
				+ "100002\tBài Ca\tbc\tbai ca\tbai\tCa Si\tTru tinh\ttru-tinh\tloi\tvi\t0\t1\ttrue",
				new String(Songs.getInstance().getSongsData(), "UTF-8"));
	}

	private static String queue() {
		StringBuilder b = new StringBuilder();
		for (Song s : SongQueue.getInstance().getList()) {
			b.append(s.number).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void songQueueOperations() {
		SongQueue q = SongQueue.getInstance();
		q.addFirst(song("1", "A", "mp3"), false);
		q.offer(song("2", "B", "mp3"));
		q.offer(song("3", "C", "mp3"));
		q.addFirst(song("4", "D", "mp3"), true);
		q.addFirst(song("5", "E", "mp3"), false);
		// addFirst(song, false) puts the song at the front, and with true right behind the head:
		// [1], [1,2,3], [1,4,2,3], then [5,1,4,2,3].
		assertEquals("5 1 4 2 3", queue());
		// The next song is the one after the head, shown as number - title.
		assertEquals("1 - A", q.getNextSongName());
		assertEquals("1", q.getNextSong().number);

		// Moves index 4 (3) to index 1, behind the head.
		q.moveFirst(4);
		assertEquals("5 3 1 4 2", queue());
		// swap gives [5,1,3,4,2], and remove(0) drops the head.
		q.swap(1, 2);
		q.remove(0);
		assertEquals("1 3 4 2", queue());
		// Clearing the list returned by getList leaves the queue's four songs in place.
		q.getList().clear();
		assertEquals(4, q.count());
		assertEquals("4", q.getSong(2).number);
		// poll takes out the head 1, and peek then returns 3.
		assertEquals("1", q.poll().number);
		assertEquals("3", q.peek().number);

		q.clear();
		assertTrue(q.isEmpty());
		assertNull(q.getNextSong());
		assertNull(q.getNextSongName());
		// On an empty queue, addFirst with true puts the song at the front, and the next one goes
		// behind it.
		q.addFirst(song("6", "F", "mp3"), true);
		q.addFirst(song("7", "G", "mp3"), true);
		assertEquals("6 7", queue());
	}
}
