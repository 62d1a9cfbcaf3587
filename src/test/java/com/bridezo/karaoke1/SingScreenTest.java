/*
 * Drives the karaoke sing screen under Robolectric by clicking its keyboards, buttons, lists and
 * spinners, then checks labels, toasts, dialogs and the shared SongQueue. Before each test a
 * SongServer is started and every shadowed MediaPlayer reports a 60000 ms duration; the activity
 * is then started online against that server or locally from a generated update file. key finds a
 * Button by its text with a depth-first walk of the view tree, and text reads TextView text or the
 * private text field of other labels. waitPlaying steps the main looper until the status label
 * shows the playing string, so later reservations queue behind a playing song.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridezo.control.OutlineTextView;
import com.bridezo.dto.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import server.SongServer;

public class SingScreenTest extends AppTest {
	private SongServer server;
	private SingKaraokeActivity sing;

	@Before
	public void startServer() throws Exception {
		// Started before each test and stopped after it in stopServer.
		server = SongServer.start(0);
		// Every data source reports a 60000 ms duration and no preparation delay, so the player
		// can prepare and start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void numberKeyboardShowsTheMatchedSongAndQueuesIt() throws Exception {
		sing = startOnline(server);
		View keys = view(R.id.numberKeyboard);
		assertEquals(View.VISIBLE, keys.getVisibility());
		// Three digits show as 000999: the number label is six digits padded with leading zeros,
		// and nothing matches it.
		type(keys, "999");
		assertEquals("000999", text(R.id.lblNumber));
		assertEquals("", text(R.id.lblMatchedSongName));
		type(keys, "100003");
		assertEquals("Tuổi hai mươi", text(R.id.lblMatchedSongName));
		// a label given its text before it is measured shows it whole once it has its width
		OutlineTextView label = new OutlineTextView(sing);
		label.setText("Tuổi hai mươi");
		label.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), 0);
		// The title is read from the label's private text field, the same way text() reads
		// OutlineTextView labels.
		assertEquals("Tuổi hai mươi", field(label, "text"));
		// The server's song 100003 is refused with the payment toast, and Cancel resets the number
		// to 000000 and clears the matched name.
		key(keys, "RES");
		assertEquals(sing.getString(R.string.payment_require), ShadowToast.getTextOfLatestToast());
		key(keys, "Cancel");
		assertEquals("000000", text(R.id.lblNumber));
		assertEquals("", text(R.id.lblMatchedSongName));

		type(keys, "100001");
		assertEquals("Mùa thu phố cũ", text(R.id.lblMatchedSongName));
		key(keys, "RES");
		// A successful RES queues 100001, shows it in the top label as number and title, and hides
		// the number keyboard.
		assertEquals(sing.getString(R.string.song_registered), ShadowToast.getTextOfLatestToast());
		assertEquals("100001 - Mùa thu phố cũ", text(R.id.lblTopCurrentSongName));
		assertEquals(View.INVISIBLE, keys.getVisibility());
		waitPlaying();

		// The keyboard hid after the reservation, so it is opened again before typing.
		view(R.id.btnNumberKeyboard).performClick();
		type(keys, "100005");
		key(keys, "RES");
		type(keys, "100002");
		// 1st RES puts 100002 ahead of 100005 but behind the playing 100001, which stays at the
		// head of the queue.
		key(keys, "1st RES");
		assertEquals("000000", text(R.id.lblNumber));
		assertEquals("[100001, 100002, 100005]", queue());
	}

	@Test
	public void localSongAsksForTheDeviceLicence() throws Exception {
		sing = startLocalWith(1);
		View keys = view(R.id.numberKeyboard);
		type(keys, "300001");
		assertEquals("Bài 1", text(R.id.lblMatchedSongName));
		// Both RES and 1st RES show the licence toast for a local song; resetting the toast record
		// in between keeps the second check from passing on the first toast.
		key(keys, "RES");
		assertEquals(sing.getString(R.string.require_permission), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		key(keys, "1st RES");
		assertEquals(sing.getString(R.string.require_permission), ShadowToast.getTextOfLatestToast());
		assertTrue(SongQueue.getInstance().isEmpty());
	}

	@Test
	public void queuePopupMovesAndDeletesSongs() throws Exception {
		sing = startLocalWith(4);
		for (int i = 1; i <= 4; i++) {
			reserve("res", "30000" + i);
		}
		view(R.id.btnSelectedSongs).performClick();
		assertEquals(View.VISIBLE, view(R.id.popupSelectedSongs).getVisibility());
		ListView list = (ListView) view(R.id.lvSelectedSongs);
		// The list shows the queue without its head 300001, so list row 2 is 300004, which is
		// queue index 3.
		assertEquals(3, list.getCount());
		assertEquals("[300002, 300003, 300004]", shown(list));
		list.setItemChecked(2, true);
		view(R.id.btnQueueMoveUp).performClick();
		assertEquals("[300001, 300002, 300004, 300003]", queue());
		// The check follows the moved song, so Move Down moves 300004 back; Move First then puts
		// it right behind the head, not ahead of it.
		view(R.id.btnQueueMoveDown).performClick();
		assertEquals("[300001, 300002, 300003, 300004]", queue());
		view(R.id.btnQueueMoveFirst).performClick();
		assertEquals("[300001, 300004, 300002, 300003]", queue());
		view(R.id.btnQueueDelete).performClick();
		assertEquals("[300001, 300002, 300003]", queue());
		assertEquals(2, list.getCount());
	}

	@Test
	public void searchPopupFiltersTheListAndReservesFromIt() throws Exception {
		sing = startOnline(server);
		view(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, view(R.id.popupReserveSong).getVisibility());
		View keys = view(R.id.keyboardView);
		ListView list = (ListView) view(R.id.lvSongs);
		// With no search text the list holds the server's five songs in this order.
		assertEquals("[100005, 100009, 100002, 100006, 100001]", shown(list));
		key(keys, "c");
		assertEquals("[100002, 100006]", shown(list));
		// Space is added to the search text, and "c " matches nothing.
		key(keys, "Space");
		assertEquals("c ", text(R.id.txtSearch));
		assertEquals("[]", shown(list));
		key(keys, "Delete");
		// Delete removes the space, and "cg" leaves only 100006.
		key(keys, "g");
		assertEquals("[100006]", shown(list));
		// Favorite marks the one song shown, and the favourites label count becomes (1).
		key(keys, "Favorite");
		assertTrue(Songs.getInstance().find("100006").is_favorite);
		assertTrue(text(R.id.lblFavoriteSongs).endsWith("(1)"));
		// Cancel clears the search text and brings back all five songs.
		key(keys, "Cancel");
		assertEquals("", text(R.id.txtSearch));
		assertEquals(5, list.getCount());

		select((Spinner) view(R.id.spnLanguage), 1);
		assertEquals("[100012, 100008]", shown(list));
		select((Spinner) view(R.id.spnNew), 1);
		assertEquals("[100011, 100012]", shown(list));
		// The spinners combine, and search-by position 5 narrows the language and new filter to
		// 100012; setting spnNew back to 0 gives the language-only list again.
		select((Spinner) view(R.id.spnSearchBy), 5);
		assertEquals("[100012]", shown(list));
		select((Spinner) view(R.id.spnNew), 0);
		assertEquals("[100012, 100008]", shown(list));

		// RES queues 100012, the first row, and 1st RES then queues the checked row 1 song 100008
		// behind it.
		key(keys, "RES");
		assertEquals(sing.getString(R.string.song_registered), ShadowToast.getTextOfLatestToast());
		waitPlaying();
		list.setItemChecked(1, true);
		key(keys, "1st RES");
		assertEquals("[100012, 100008]", queue());
	}

	@Test
	public void favoritesPopupAddsRemovesAndReserves() throws Exception {
		sing = startOnline(server);
		reserve("res", "100001");
		// btnFavorite marks the current song 100001, so the toast shows and the count becomes (1).
		view(R.id.btnFavorite).performClick();
		assertEquals(sing.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(text(R.id.lblFavoriteSongs).endsWith("(1)"));
		view(R.id.btnSearch).performClick();
		View keys = view(R.id.keyboardView);
		// Each typed search leaves one song shown, and Favorite marks it, adding 100005 and
		// 100009.
		type(keys, "bcdn");
		key(keys, "Favorite");
		key(keys, "Cancel");
		type(keys, "bx");
		key(keys, "Favorite");

		view(R.id.btnFavoriteSongs).performClick();
		assertEquals(View.VISIBLE, view(R.id.popupFavoriteSongs).getVisibility());
		ListView list = (ListView) view(R.id.lvFavoriteSongs);
		assertEquals("[100005, 100009, 100001]", shown(list));
		// With no row checked, Res queues the first favourite 100005.
		view(R.id.btnFavoriteRes).performClick();
		assertEquals("[100001, 100005]", queue());
		// Row 1 is 100009, which 1st RES puts right behind the head 100001.
		list.setItemChecked(1, true);
		view(R.id.btnFavorite1stRes).performClick();
		assertEquals("[100001, 100009, 100005]", queue());
		list.setItemChecked(2, true);
		view(R.id.btnRemoveFavorite).performClick();
		assertEquals(sing.getString(R.string.remove_favorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals("[100005, 100009]", shown(list));
		assertTrue(text(R.id.lblFavoriteSongs).endsWith("(2)"));
		// Res queues 100005 again, so the queue can hold the same song twice.
		view(R.id.btnFavoriteRes).performClick();
		assertEquals("[100001, 100009, 100005, 100005]", queue());
		// btnFavorite adds the current song 100001 back, at the end of the favourites list.
		view(R.id.btnFavorite).performClick();
		assertEquals("[100005, 100009, 100001]", shown(list));
		assertTrue(text(R.id.lblFavoriteSongs).endsWith("(3)"));
	}

	@Test
	public void backClosesThePopupThenAsksBeforeExit() throws Exception {
		sing = startLocalWith(1);
		reserve("res", "300001");
		view(R.id.btnSearch).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		// The first Back only hides the open popup; the latest dialog is unchanged, so no exit
		// prompt was shown.
		view(R.id.btnBack).performClick();
		assertEquals(View.INVISIBLE, view(R.id.popupReserveSong).getVisibility());
		assertSame(before, ShadowDialog.getLatestDialog());
		view(R.id.btnBack).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sing.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the dialog button before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sing.isFinishing());
		view(R.id.btnBack).performClick();
		// Confirming exit finishes the activity and empties the queue.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sing.isFinishing());
		assertTrue(SongQueue.getInstance().isEmpty());
	}

	/** The local start with songs 300001.. in the offline update file. */
	private SingKaraokeActivity startLocalWith(int songs) throws Exception {
		// The first line "1" is the version; each song line has 16 tab-separated fields, starting
		// and ending with the number, e.g. 300001 with title Bài 1 and shortcut b1.
		StringBuilder s = new StringBuilder("1\n");
		for (int i = 1; i <= songs; i++) {
			s.append(300000 + i).append("\tBài ").append(i).append("\tb").append(i).append("\tbai ").append(i)
					.append("\tA\tB\tC\tc\tTrữ tình\ttru-tinh\tmidi\tvi\t1\t0\t-\t").append(300000 + i).append('\n');
		}
		// Written as UTF-16, the encoding the offline update reads.
		storageFile("vitek/update.txt", s.toString().getBytes("UTF-16"));
		return startLocal();
	}

	/** Queues a song through the screen's own res/res1st (behind the licence check), as its callers do. */
	private void reserve(String method, String number) throws Exception {
		// res and res1st take a Song and are not public, so they are looked up by name and opened
		// with setAccessible.
		Method m = SingKaraokeActivity.class.getDeclaredMethod(method, Song.class);
		m.setAccessible(true);
		m.invoke(sing, Songs.getInstance().find(number));
		((BaseAdapter) ((ListView) view(R.id.lvSelectedSongs)).getAdapter()).notifyDataSetChanged();
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling the main looper lets the selection listener run before the caller asserts on the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shown(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Joins each row's song number as "[a, b]", or "[]" for an empty list.
			s.append(i == 0 ? "" : ", ").append(((Song) list.getItemAtPosition(i)).number);
		}
		return "[" + s + "]";
	}

	private View view(int id) {
		return sing.findViewById(id);
	}

	/** The text a label shows (OutlineTextView keeps it in its field). */
	private String text(int id) throws Exception {
		View v = view(id);
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		return field(v, "text");
	}

	private void type(View keys, String text) {
		for (char c : text.toCharArray()) {
			key(keys, String.valueOf(c));
		}
	}

	/** Clicks the key labelled so on the keyboard. */
	private static void key(View keys, String label) {
		// The label doubles as the failure message, and the test fails when no Button has that
		// text or its click reports false.
		assertTrue(label, press(keys, label));
	}

	/**
	 * Depth-first over the view tree; stops at the first Button with that exact text and returns
	 * the result of performClick.
	 */
	private static boolean press(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (press(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	private static String queue() {
		StringBuilder s = new StringBuilder();
		// Joins the numbers of the whole queue, including the head, as "[a, b]".
		for (Song song : SongQueue.getInstance().getList()) {
			s.append(s.length() == 0 ? "" : ", ").append(song.number);
		}
		return "[" + s + "]";
	}

	/** Lets the song's download task finish and the player start, stepping the looper one task at a time. */
	private void waitPlaying() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String playing = sing.getString(R.string.playing);
		// At most 1000 rounds; an idle looper means the work is still elsewhere, so the loop
		// sleeps 10 ms instead of running a task.
		for (int i = 0; i < 1000 && !playing.equals(text(R.id.lblStatus)); i++) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		assertEquals(playing, text(R.id.lblStatus));
		// The playing song is still counted in the queue.
		assertTrue(SongQueue.getInstance().count() > 0);
	}
}
