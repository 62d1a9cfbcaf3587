/*
 * Clicks through the song-list screens against songs loaded from a stub server or the local start,
 * checking what each list shows and where its row menus lead. Most helpers idle the main looper
 * after a click or selection so posted work has run before the assertions. Favourite and queue
 * changes are checked two ways: by the rows the screen shows and, through reloaded, by the songs
 * read back after a reload. Recordings are checked as files: the test creates them in storage and
 * asserts which ones the screens delete.
 */
package com.bridezo.karaoke1;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridezo.dto.Song;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.SongServer;

/** The song list screens (search, selected, recorded), help and device info, as a user clicks them. */
public class ScreensTest extends AppTest {
	/**
	 * Set only by tests that call online, hence the null check in stopServer.
	 */
	private SongServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The online start on a network, up to the sing screen it opens: the stub server's 12 songs loaded. */
	private void online() throws Exception {
		server = SongServer.start(0);
		startOnline(server);
	}

	/** The numbers of the songs the screen's list shows. */
	private static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		List<String> numbers = new ArrayList<String>();
		// Reads the adapter's items rather than drawn rows, so every entry counts whether or not
		// it is laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			numbers.add(((Song) list.getAdapter().getItem(i)).number);
		}
		return numbers;
	}

	/** Clicks a list row, then the given entry of the menu it opens. */
	private static void menu(Activity a, int row, int item) {
		((ListView) a.findViewById(R.id.listView)).performItemClick(null, row, row);
		// Looks the menu entry up in the most recent dialog, the one the row click just opened.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		// Idles after the entry's click so any work it posts runs before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		shadowOf(getMainLooper()).idle();
	}

	private static boolean shown(Activity a, int id) {
		// INVISIBLE and GONE both count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent started(Activity a, Class<?> type) {
		// Takes the intent off the activity's started queue, so a second call sees the next one;
		// with none started the intent is null and getComponent throws.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertLyricExtras(Intent intent, Song song) {
		assertEquals(song.lyric_file, intent.getStringExtra("extra_lyric_file"));
		// Defaults to true, so the check passes only when the intent says false outright.
		assertFalse(intent.getBooleanExtra("extra_is_local", true));
	}

	/** Reloads the songs from the database, as the next start does. */
	private static Song reloaded(String number) {
		// Reading the song again after the reload checks the stored flag rather than a Song object
		// held from before.
		Songs.getInstance().getAllSong(false);
		return Songs.getInstance().find(number);
	}

	@Test
	public void searchByNumberTitleSortLanguageGenreAndTabs() throws Exception {
		online();
		SearchActivity s = start(SearchActivity.class, null);
		EditText text = (EditText) s.findViewById(R.id.txtSearch);
		// All 12 stub songs show before any filter.
		assertEquals(12, rows(s).size());
		// Matches inside the number: 100001 holds 0001 from its third digit, 100010 to 100012 from
		// their second.
		text.setText("0001");
		assertEquals(asList("100001", "100010", "100011", "100012"), rows(s));
		text.setText("Bài Ca");
		assertEquals(asList("100005"), rows(s));
		text.setText("cgt");
		assertEquals(asList("100006"), rows(s));
		// The text is cleared first so the spinners filter the full list.
		text.setText("");
		select(s, R.id.spnLanguage, 2);
		assertEquals(asList("100007", "100008", "100011", "100012"), rows(s));
		// Sort position 1 keeps the same four songs in another order; position 0 restores the
		// first order before the genre is picked.
		select(s, R.id.spnSort, 1);
		assertEquals(asList("100011", "100007", "100012", "100008"), rows(s));
		select(s, R.id.spnSort, 0);
		select(s, R.id.spnGenre, 4);
		assertEquals(asList("100011"), rows(s));
		// Genre 4 stays while language 0 widens the set to take in 100006.
		select(s, R.id.spnLanguage, 0);
		assertEquals(asList("100006", "100011"), rows(s));
		// Resets the genre so the tab filters below start from all songs.
		select(s, R.id.spnGenre, 0);

		click(s, R.id.filterFree);
		assertEquals(asList("100001", "100002", "100005", "100006", "100008", "100009", "100012"), rows(s));
		click(s, R.id.filterNew);
		assertEquals(asList("100009", "100010", "100011", "100012"), rows(s));
		// Nothing is a favourite yet in this test, so the list is empty and the no-songs label
		// appears.
		click(s, R.id.filterFavorite);
		assertEquals(0, rows(s).size());
		assertTrue(shown(s, R.id.lblNoSongs));
		click(s, R.id.filterAll);
		assertEquals(12, rows(s).size());
		assertFalse(shown(s, R.id.lblNoSongs));
		// With the All tab, a search matching nothing also shows the label.
		text.setText("zzz");
		assertTrue(shown(s, R.id.lblNoSongs));
	}

	@Test
	public void searchRowMenusViewLyricAndAddAndRemoveFavorite() throws Exception {
		online();
		SearchActivity s = start(SearchActivity.class, null);
		((EditText) s.findViewById(R.id.txtSearch)).setText("bai ca");
		Song song = Songs.getInstance().find("100005");

		menu(s, 0, R.id.menuViewLyric);
		Intent intent = started(s, ViewLyricActivity.class);
		assertEquals("100005", intent.getStringExtra("extra_number"));
		assertLyricExtras(intent, song);

		// The favourite is checked in the reloaded data, then on the Favourite tab.
		menu(s, 0, R.id.menuAddSongToFavorite);
		assertEquals(s.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(reloaded("100005").is_favorite);
		click(s, R.id.filterFavorite);
		assertEquals(asList("100005"), rows(s));

		// On the Favourite tab, Delete clears the favourite flag, as the reload shows.
		menu(s, 0, R.id.menuDelete);
		assertEquals(0, rows(s).size());
		assertTrue(shown(s, R.id.lblNoSongs));
		assertFalse(reloaded("100005").is_favorite);
	}

	@Test
	public void selectedSongsListViewLyricFavoriteDeleteAndStartSinging() throws Exception {
		online();
		// Queued before the screen is started; its rows follow the queue order.
		SongQueue.getInstance().offer(Songs.getInstance().find("100001"));
		SongQueue.getInstance().offer(Songs.getInstance().find("100007"));
		SelectedSongsActivity s = start(SelectedSongsActivity.class, null);
		assertEquals(asList("100001", "100007"), rows(s));
		assertTrue(shown(s, R.id.btnStartSing));
		assertFalse(shown(s, R.id.lblNoSongs));

		menu(s, 1, R.id.menuViewLyric);
		assertLyricExtras(started(s, ViewLyricActivity.class), Songs.getInstance().find("100007"));
		menu(s, 1, R.id.menuAddSongToFavorite);
		assertEquals(s.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(reloaded("100007").is_favorite);

		// start singing after deleting the last row
		menu(s, 1, R.id.menuDelete);
		assertEquals(asList("100001"), rows(s));
		// Only the started intent is checked; the test stays on the selected-songs screen.
		click(s, R.id.btnStartSing);
		started(s, SingKaraokeActivity.class);

		// Deleting the only row empties the shared queue itself, not just the list, and hides the
		// start button.
		menu(s, 0, R.id.menuDelete);
		assertTrue(SongQueue.getInstance().isEmpty());
		assertTrue(shown(s, R.id.lblNoSongs));
		assertFalse(shown(s, R.id.btnStartSing));
	}

	@Test
	public void recordedSongsListedViewLyricFavoriteDeleteAndDeleteAll() throws Exception {
		online();
		// Recordings carry the song number before the underscore; 999999 matches no loaded song.
		File rec2 = storageFile("vitek/record/100002_20240101120000.3gp", new byte[] { 1 });
		File rec3 = storageFile("vitek/record/100003_20240101130000.3gp", new byte[] { 1 });
		File orphan = storageFile("vitek/record/999999_20240101140000.3gp", new byte[] { 1 });
		RecordedSongsActivity r = start(RecordedSongsActivity.class, null);
		// Rows are matched by content, not by position, since the test does not fix the listing
		// order.
		List<String> rows = rows(r);
		assertEquals(2, rows.size());
		assertTrue(rows.containsAll(asList("100002", "100003")));
		assertTrue(shown(r, R.id.btnDeleteAll));
		int row2 = rows.indexOf("100002");

		menu(r, row2, R.id.menuViewLyric);
		assertLyricExtras(started(r, ViewLyricActivity.class), Songs.getInstance().find("100002"));
		menu(r, row2, R.id.menuAddSongToFavorite);
		assertEquals(r.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(reloaded("100002").is_favorite);

		// Deleting a row also deletes its recording file.
		menu(r, rows.indexOf("100003"), R.id.menuDelete);
		assertEquals(asList("100002"), rows(r));
		assertFalse(rec3.exists());

		// Delete All asks first; rows and files go only after the positive button and an idle.
		click(r, R.id.btnDeleteAll);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.getString(R.string.delete_all_record_songs_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, rows(r).size());
		assertFalse(rec2.exists());
		// The file with no matching song was never listed and survives Delete All.
		assertTrue(orphan.exists());
		assertTrue(shown(r, R.id.lblNoSongs));
		assertFalse(shown(r, R.id.btnDeleteAll));
	}

	@Test
	public void recordedSongListenPlaysTheRecording() throws Exception {
		online();
		String rec = storageFile("vitek/record/100002_20240101120000.3gp", new byte[] { 1 }).getAbsolutePath();
		// ShadowMediaPlayer needs media info for the recording's data source: 60 s, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec), new ShadowMediaPlayer.MediaInfo(60000, 0));
		RecordedSongsActivity r = start(RecordedSongsActivity.class, null);
		menu(r, 0, R.id.menuListen);
		// not made visible: that idles the looper, which never ends once the song plays
		ActivityController<SingKaraokeActivity> c = Robolectric.buildActivity(SingKaraokeActivity.class,
				started(r, SingKaraokeActivity.class)).create().start().resume();
		controllers.add(c);

		MediaPlayer player = field(c.get(), "player");
		ShadowLooper looper = shadowOf(getMainLooper());
		// Up to 1000 rounds: a pending task runs when there is one, otherwise the thread sleeps 10
		// ms before looking again.
		for (int i = 0; i < 1000 && !player.isPlaying(); i++) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue(player.isPlaying());
		// The player must be given the recording file itself.
		assertEquals(DataSource.toDataSource(rec), shadowOf(player).getDataSource());
	}

	@Test
	public void helpTextAndBackToSingingThenDeviceInfo() throws Exception {
		SingKaraokeActivity sing = startLocal();
		// The help button starts HelpActivity and finishes the sing screen.
		click(sing, R.id.btnHelp);
		HelpActivity help = start(HelpActivity.class, started(sing, HelpActivity.class));
		assertTrue(sing.isFinishing());
		assertEquals(help.getString(R.string.help_content), ((TextView) help.findViewById(R.id.lblHelp)).getText().toString());
		// Back from help returns to a local sing screen, flagged by the sing_local_karaoke extra.
		help.onBackPressed();
		assertTrue(started(help, SingKaraokeActivity.class).getBooleanExtra("sing_local_karaoke", false));
		assertTrue(help.isFinishing());

		// (the settings row that opens it: SettingsTest)
		DeviceInfoActivity info = start(DeviceInfoActivity.class, null);
		String text = ((TextView) info.findViewById(R.id.lblDeviceInfo)).getText().toString();
		// The text gives the manufacturer and model after ': ' labels and ends with the client id
		// line, 0 here.
		assertTrue(text, text.contains(": " + Build.MANUFACTURER + "\n") && text.contains(": " + Build.MODEL + "\n")
				&& text.endsWith(info.getString(R.string.device_client_id) + ": 0"));
	}
}
