/*
 * Runs the online features against a local SongServer: activation and catalogue sync at start-up,
 * paged sync from a stored version, playing songs by number, the lyric view, video backgrounds,
 * feedback and card payment. Each test gets a fresh server on a free port. The media-player shadow
 * reports every source as 600 seconds long, so prepare and play succeed without real media. Work
 * finishes by posting back to the main thread, so tests wait with until().
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridezo.api.API;
import com.bridezo.common.Constants;
import com.bridezo.common.Utils;
import com.bridezo.control.KaraokeTextAdapter;
import com.bridezo.data.Database;
import com.bridezo.dto.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SongServer;

/** The online jobs against the stand-in song server on 127.0.0.1. */
public class OnlineTest extends AppTest {
	private SongServer server;

	@Before
	public void startServer() throws Exception {
		server = SongServer.start(0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs main-looper tasks one at a time (a playing song posts its text update again at once) until done. */
	private static void until(BooleanSupplier done) throws Exception {
		// It tries at most 2000 rounds of one task plus a 5 ms sleep, about 10 seconds in all,
		// before the final assertion fails.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Searches the view tree depth-first for the first Button whose text equals label, and returns
	 * null if there is none.
	 */
	private static View button(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Types the number on the sing screen's number keyboard, then RES. */
	private static void res(SingKaraokeActivity sing, String number) {
		// replace("", " ") puts a space around every character, so "100003" becomes the keys 1 0 0
		// 0 0 3, followed by RES.
		for (String key : (number.replace("", " ").trim() + " RES").split(" ")) {
			button(sing.findViewById(R.id.numberKeyboard), key).performClick();
		}
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void onlineStartActivatesStaysExpiredAndSyncsTheCatalogue() throws Exception {
		// The expected client id and song count are what SongServer hands out. IS_EXPIRED, set
		// true by the base class, must still be true after activation.
		SingKaraokeActivity sing = startOnline(server);
		assertFalse(sing.getIntent().getBooleanExtra("sing_local_karaoke", true));
		assertEquals("1001", Configs.getInstance().get("client_id"));
		assertTrue(BrideZoApplication.IS_EXPIRED);
		assertEquals(12, Songs.getInstance().getCountAll());
	}

	@Test
	public void syncPagesFromTheStoredVersionAndAddsOnlyNewerSongs() throws Exception {
		// With pages of at most 4 songs, the sync needs several requests. A failure from page 2 on
		// must leave the stored version at 6.
		server.setMaxPageSize(4);
		Utils.saveStringPreference(RuntimeEnvironment.getApplication(), Constants.PREFERENCE_API_HOST, "http://127.0.0.1:" + server.port());
		Database.getInstance().createDatabase();
		Configs.init();
		Configs.update("version", "6");
		// a sync that loses the server after its first page keeps the stored version
		server.setFailFromPage(2);
		API.syncSongs("6");
		Configs.getInstance().getAll();
		assertEquals("6", Configs.getInstance().get("version"));
		server.setFailFromPage(99);
		// A full sync from version 6 must raise version to 12 and new_songs_version to 9, and must
		// store 6 songs, with 100006 absent and 100012 present.
		API.syncSongs(Configs.getInstance().get("version"));
		Configs.getInstance().getAll();
		assertEquals("12", Configs.getInstance().get("version"));
		assertEquals("9", Configs.getInstance().get("new_songs_version"));
		Songs.getInstance().getAllSong(false);
		assertEquals(6, Songs.getInstance().getCountAll());
		assertNull(Songs.getInstance().find("100006"));
		assertEquals("Rain On The Window", Songs.getInstance().find("100012").title);
	}

	@Test
	public void freeSongByNumberPlaysAndPaidSongAsksPayment() throws Exception {
		SingKaraokeActivity sing = startOnline(server);
		res(sing, "100003");
		// The paid song is refused with a toast, and nothing is queued.
		assertEquals(sing.getString(R.string.payment_require), ShadowToast.getTextOfLatestToast());
		assertTrue(SongQueue.getInstance().isEmpty());

		res(sing, "100002");
		// player is read by reflection. until() then runs the main looper until the song is
		// fetched and playback starts.
		MediaPlayer player = (MediaPlayer) field(sing, "player");
		until(player::isPlaying);
		// The download is kept under the local_karaoke root in vitek/audio as number.mp3 and
		// number.txt. The player itself reads _current.mp3 in the cache dir.
		String cached = Configs.getInstance().get("local_karaoke") + "vitek/audio/100002";
		assertTrue(new File(cached + ".mp3").exists() && new File(cached + ".txt").exists());
		assertEquals(DataSource.toDataSource(sing.getCacheDir() + "/_current.mp3"), shadowOf(player).getDataSource());
		KaraokeTextAdapter adapter = (KaraokeTextAdapter) field(sing, "adapter");
		// The clock is moved on 4 s, then the looper runs until the adapter's first line starts
		// with the lyric's opening words.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		until(() -> String.valueOf(adapter.getLine1String()).startsWith("Chiều buông"));
	}

	@Test
	public void mtvSongPlaysThroughVitekPlayer() throws Exception {
		SingKaraokeActivity sing = startOnline(server);
		res(sing, "100008");
		// Song 100008 plays through the separate VitekPlayer, whose MediaPlayer gets the
		// catalogue's karaoke_file directly rather than a cached copy.
		VitekPlayer vitek = (VitekPlayer) field(sing, "vitekPlayer");
		until(vitek::isPlaying);
		assertEquals(DataSource.toDataSource(Songs.getInstance().find("100008").karaoke_file),
				shadowOf((MediaPlayer) field(vitek, "player")).getDataSource());
	}

	@Test
	public void viewLyricShowsTheDecryptedLyric() throws Exception {
		startOnline(server);
		Song song = Songs.getInstance().find("100002");
		// Since extra_is_local is false, the lyric comes from the server; it must be shown
		// decrypted, with its line break.
		ViewLyricActivity view = start(ViewLyricActivity.class, new Intent().putExtra("extra_number", song.number)
				.putExtra("extra_lyric_file", song.lyric_file).putExtra("extra_is_local", false));
		until(() -> text(view.findViewById(R.id.lblLyric)).contains("Chiều buông trên dòng sông vắng\n"));
	}

	@Test
	public void videoBackgroundDownloadsActivatesAndListsFromCacheWhenServerIsDown() throws Exception {
		startOnline(server);
		VideoBackgroundActivity screen = start(VideoBackgroundActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The server offers three backgrounds. Clicking the first opens a dialog, and its button
		// starts the download.
		until(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCommon).performClick();
		// The dialog closes when the download ends. The saved file must then be the same size as
		// the server's source file.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		File video = new File(VideoBackgrounds.getInstance().getDir(), "bg1.mp4");
		assertEquals(new File("stubs/data/files/bg1.mp4").length(), video.length());
		// A second click on the downloaded item activates it: the preference holds its path, and
		// row 0 reads video_activated.
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCommon).performClick();
		assertEquals(video.getAbsolutePath(), Utils.getStringPreference(screen, "preference_active_video_background"));
		assertEquals(screen.getString(R.string.video_activated), text(list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)));

		// With the server stopped, a new screen must still list all three backgrounds.
		server.stop();
		ListView cached = (ListView) start(VideoBackgroundActivity.class, null).findViewById(R.id.listView);
		until(() -> cached.getCount() == 3);
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		startOnline(server);
		FeedbackActivity screen = start(FeedbackActivity.class, null);
		// An empty form is refused with a toast before anything is sent.
		screen.findViewById(R.id.btnSend).performClick();
		assertEquals(screen.getString(R.string.please_input_feedback_content), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.txtTitle)).setText("Góp ý");
		((EditText) screen.findViewById(R.id.txtContent)).setText("Thêm bài mới");
		screen.findViewById(R.id.btnSend).performClick();
		// The screen finishes after the send. The server must have recorded the client id, title
		// and content.
		until(screen::isFinishing);
		Map<String, String> sent = server.feedbacks().get(0);
		assertEquals("1001", sent.get("client_id"));
		assertEquals("Góp ý", sent.get("title"));
		assertEquals("Thêm bài mới", sent.get("content"));
	}

	@Test
	public void paymentShowsExpiredAndAnswersUnpaidAndPaidCards() throws Exception {
		startOnline(server);
		PaymentActivity screen = start(PaymentActivity.class, null);
		String expired = screen.getString(R.string.expired);
		// The account status must show expired once it has loaded.
		until(() -> text(screen.findViewById(R.id.lblAccountStatus)).contains(expired));
		screen.findViewById(R.id.btnSubmit).performClick();
		assertEquals(screen.getString(R.string.please_input_card_number), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.lblCardNumber)).setText("123456789012");
		((EditText) screen.findViewById(R.id.lblSerialNumber)).setText("98765432100");
		// An unpaid card gets the payment error dialog and leaves IS_EXPIRED true.
		screen.findViewById(R.id.btnSubmit).performClick();
		String error = screen.getString(R.string.mobile_card_payment_error);
		until(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(BrideZoApplication.IS_EXPIRED);

		// a card this test sets paid: the account runs until the expiry date the server gives
		server.setCardPaid("123456789012");
		// Resubmitting the same card after setCardPaid must clear IS_EXPIRED. The status then
		// shows a date in the form two digits, two digits, four digits.
		screen.findViewById(R.id.btnSubmit).performClick();
		until(() -> !BrideZoApplication.IS_EXPIRED);
		assertTrue(text(screen.findViewById(R.id.lblAccountStatus)).matches(".*\\d\\d/\\d\\d/\\d{4}.*"));
	}
}
