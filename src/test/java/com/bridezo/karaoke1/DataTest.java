/*
 * Exercises the data layer directly: the sync insert path with its stored versions, the generic
 * find, count, exists and delete helpers with a quoted key, the database export and asset copy,
 * and local song indexes with their decoding. Each test calls initDb() first so the database file
 * and config exist. song() derives every field from the number, so fields() can compare a stored
 * row with the original as one string.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;

import com.bridezo.data.Database;
import com.bridezo.data.DatabaseHelper;
import com.bridezo.dto.Song;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

public class DataTest extends AppTest {

	private static Song song(String n, boolean free) {
		Song s = new Song();
		s.number = n;
		s.title = "Tựa " + n;
		s.music_by = "Nhạc " + n;
		s.lyric_by = "Lời " + n;
		s.singer = "Ca " + n;
		s.genre = "Thể " + n;
		s.karaoke_file = n + ".mp3";
		s.lyric_file = n + ".txt";
		s.karaoke_type = "mp3";
		s.karaoke_track = 2;
		s.short_lyric = "ngắn " + n;
		s.language = "en";
		s.version = 8;
		s.title_shortcut = "t" + n;
		s.title_search = "tua " + n;
		s.title_search2 = "s2 " + n;
		s.singer_search = "ca " + n;
		s.genre_search = "the " + n;
		s.is_free = free;
		return s;
	}

	/**
	 * Fields are listed in a fixed order, including is_favorite and is_new, which song() leaves at
	 * their defaults. A round trip that drops or mixes up any column fails the string comparison.
	 */
	private static String fields(Song s) {
		return Arrays.asList(s.number, s.title, s.music_by, s.lyric_by, s.singer, s.genre, s.karaoke_file, s.lyric_file,
				s.karaoke_type, s.karaoke_track, s.short_lyric, s.is_favorite, s.is_free, s.language, s.version,
				s.title_shortcut, s.title_search, s.title_search2, s.singer_search, s.genre_search, s.is_new).toString();
	}

	@Test
	public void syncedSongsAreStoredUpdatedAndLoadedWithEveryField() throws Exception {
		initDb();
		Song a = song("100001", false);
		Song b = song("100002", true);
		// The two strings are the catalogue version and the new-songs version. The second call,
		// with 9 and 6, must overwrite both the song and the stored versions, which are read back
		// below as "9 6".
		Database.getInstance().insertOrUpdate("song", Arrays.asList(a, b), "7", "5");
		a.title = "Tựa mới";
		Database.getInstance().insertOrUpdate("song", Arrays.asList(a), "9", "6");
		a.is_favorite = true;
		// update() reports whether a row was changed: true for the stored song, false for a number
		// that is not in the table.
		assertTrue(Songs.update(a));
		assertFalse(Songs.update(song("999999", false)));

		// The Songs cache and the config are reloaded from the database so find() and get() see
		// what was stored.
		Database.getInstance().getAllSongs(true);
		Configs.getInstance().getAll();

		assertEquals("9 6", Configs.getInstance().get("version") + " " + Configs.getInstance().get("new_songs_version"));
		assertEquals(2, Songs.getInstance().getCountAll());
		assertEquals(fields(a), fields(Songs.getInstance().find("100001")));
		assertEquals(fields(b), fields(Songs.getInstance().find("100002")));
		// Song b, stored with is_free true, must come back marked is_local.
		assertTrue(Songs.getInstance().find("100002").is_local);
	}

	@Test
	public void insertExistsFindCountAndDelete() throws Exception {
		initDb();
		Database db = Database.getInstance();
		// A number containing a quote checks escaping. The raw where clauses below double the
		// quote as SQL requires, while insert and delete take the raw value.
		Song s = song("12'3", false);
		Songs.insert(s);
		s.title = "B";
		// Inserting the same number again replaces the row instead of adding one, so the count is
		// 2 and only title B is found.
		Songs.insert(s);
		Songs.insert(song("100002", true));

		assertEquals(2, db.count("song"));
		assertEquals("B", db.find("song", "number='12''3'").getValue(0, "title"));
		assertNull(db.find("song", "title='Tựa 12''3'"));
		assertTrue(db.exists("song", "number='100002'"));
		assertFalse(db.exists("song", "number='100003'"));
		// A where clause with an unknown column must make exists() return false, not throw.
		assertFalse(db.exists("song", "no_such_column=1"));
		// delete returns the number of rows removed, so a second delete of the same number gives
		// 0.
		assertEquals(1, db.delete("song", "number", "12'3"));
		assertEquals(0, db.delete("song", "number", "12'3"));
		assertEquals(1, db.count("song"));
	}

	@Test
	public void exportDatabaseCopiesIntoVitekFolder() throws Exception {
		initDb();
		File out = new File(Environment.getExternalStorageDirectory(), "vitek/vitek.sqlite");
		// Without the vitek folder the export writes nothing. Once the folder exists, the export
		// copies the app's database byte for byte.
		DatabaseHelper.exportDatabase();
		assertFalse(out.exists());

		out.getParentFile().mkdirs();
		DatabaseHelper.exportDatabase();

		File db = BrideZoApplication.getAppContext().getDatabasePath("vitek.sqlite");
		assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(out.toPath()));

		// a copy that fails (here no asset to copy) is thrown, not taken for a database already present
		db.delete();
		assertThrows(IOException.class, () -> new DatabaseHelper(new ContextWrapper(BrideZoApplication.getAppContext()) {
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		}).createDataBase());
	}

	@Test
	public void localSongIndexAndDecode() throws Exception {
		initDb();
		// Random(1) gives the same audio bytes on every run, which the stored DATA12.DAT fixture
		// must decode to.
		byte[] audio = new byte[9000];
		new Random(1).nextBytes(audio);
		byte[] lyric = "Lời bài hát\n".getBytes("UTF-16");
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		// Record 111111 covers the 3 audio bytes and the 1 lyric byte that come before song
		// 123456. Record 123456 then starts at offsets 3 and 1 and runs for the full audio and
		// lyric lengths.
		info.write(record("111111", 0, 3, 0, 1));
		info.write(record("123456", 3, audio.length, 1, lyric.length));
		storageFile("vitek/local_karaoke/INFO12.inf", info.toByteArray());
		// the stored (scrambled) audio after 3 bytes, the lyric after 1
		storageFile("vitek/local_karaoke/DATA12.DAT", testData("DATA12.DAT"));
		storageFile("vitek/local_karaoke/LYRIC12.DAT", testData("LYRIC12.DAT"));
		// INFO13.inf has no data files written next to it, so its song 654321 is listed in an
		// index but cannot be decoded.
		storageFile("vitek/local_karaoke/INFO13.inf", record("654321", 0, 1, 0, 1));
		storageFile("vitek/local_karaoke/a.inf", record("222222", 0, 1, 0, 1));
		LocalDataManager data = LocalDataManager.getInstance();

		// Loading all songs is done before the hasSong and copyAndDecode checks.
		Songs.getInstance().getAllSong(true);

		String cache = BrideZoApplication.getAppContext().getCacheDir() + "/";
		// copyAndDecode writes the decoded audio to _current.tmp and the lyric to _current.txt in
		// the given folder. It returns false both for an unknown number and for 654321, whose data
		// files are missing.
		assertTrue(data.copyAndDecode(cache, "123456"));
		assertArrayEquals(audio, Files.readAllBytes(Paths.get(cache + "_current.tmp")));
		assertArrayEquals(lyric, Files.readAllBytes(Paths.get(cache + "_current.txt")));
		assertTrue(data.hasSong("111111"));
		assertFalse(data.hasSong("999999"));
		assertFalse(data.copyAndDecode(cache, "999999"));
		assertFalse(data.copyAndDecode(cache, "654321"));
	}
}
