/*
 * Plays local songs on the sing screen under a simulated clock and checks what the player, the
 * cache file and the views show as time moves. Before each test, localSongs writes an update file
 * and the local index, data and lyric files, and records every MediaPlayer created into players.
 * Most tests reach playback through playTwo, which reserves both songs and starts the first. They
 * then wait with until, which advances the clock in 100 ms steps while running main-looper tasks.
 * Keys go through press, and views are read through the small helpers at the end.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridezo.common.Constants;
import com.bridezo.common.Utils;
import com.bridezo.control.KaraokeTextAdapter;
import com.bridezo.control.RemoteKeyManager;
import com.bridezo.dto.Song;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Playing on the sing screen: local songs, the player keys, the song end, volume, backgrounds, voice, remote. */
public class SingPlaybackTest extends AppTest {
	/**
	 * The exact bytes the data file holds for the first song; the decoded cache file must match
	 * them byte for byte.
	 */
	private static final byte[] AUDIO_A = { 0x49, 0x44, 0x33, 4, 5, (byte) 0x80, (byte) 0xff, 0 };
	/**
	 * The second song's bytes, checked the same way after skipping to it.
	 */
	private static final byte[] AUDIO_B = { 9, 8, 7 };
	/**
	 * Every MediaPlayer created during a test, including those for raw sounds, so played can find
	 * them.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private SingKaraokeActivity sing;
	private MediaPlayer player;

	/**
	 * Two local songs in the update file, their records in the local index and data files: DATA1.DAT
	 * holds AUDIO_A and AUDIO_B, LYRIC1.DAT the lyrics "Bài Ca ... [1000]Một [1500]hai\n[2000]Ba [2500]bốn"
	 * and "Bài Hai ... [1000]Năm" (UTF-16).
	 */
	@Before
	public void localSongs() throws Exception {
		// Every source reports 40 s of media with no preparation delay, so a song ends after 40 s
		// of simulated clock.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(40000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		storageFile("vitek/update.txt", ("1\n" + song("123456", "Bài Ca", "bai ca") + song("123457", "Bài Hai", "bai hai"))
				.getBytes("UTF-16"));
		for (String name : new String[] { "INFO1.inf", "DATA1.DAT", "LYRIC1.DAT" }) {
			storageFile("vitek/local_karaoke/" + name, testData(name));
		}
	}

	@Test
	public void localSongIsDecodedAndPlayedWithRunningTextSongInfoAndNextSong() throws Exception {
		playTwo();
		// The current song is decoded into the cache dir, and the player is pointed at that file
		// rather than at the data file.
		File audio = new File(sing.getCacheDir(), "_current.tmp");
		assertArrayEquals(AUDIO_A, Files.readAllBytes(audio.toPath()));
		assertEquals(DataSource.toDataSource(audio.getPath()), shadowOf(player).getDataSource());
		assertEquals("123456 - Bài Ca", text(R.id.lblTopCurrentSongName));
		assertEquals(sing.getString(R.string.playing), text(R.id.lblStatus));
		// 1200 ms is past the first word at 1000 ms, so the lyric lines and song info are showing.
		until(() -> player.getCurrentPosition() >= 1200);
		assertEquals("Bài Ca", text(R.id.lblSongTitle));
		assertEquals(View.VISIBLE, view(R.id.songInfo).getVisibility());
		KaraokeTextAdapter adapter = field(sing, "adapter");
		assertEquals("Một hai", adapter.getLine1String());
		assertEquals("Ba bốn", adapter.getLine2String());
		assertTrue(adapter.isFillWord());
		// a one-word line, two blank lines, then a line 8 s later: the second paragraph is sung
		KaraokeTextAdapter lyric = new KaraokeTextAdapter();
		assertTrue(lyric.parse("A\nB\nC\nD\n[1000]Một\n\n\n[9000]Hai\n"));
		lyric.calculateBounds(new Paint(), new Paint());
		lyric.update(9500);
		assertEquals("Hai", lyric.getLine1String());
		assertEquals(View.INVISIBLE, view(R.id.layoutNextSong).getVisibility());
		// Past 26 s of the 40 s song, the next-song banner replaces the current-song name.
		until(() -> player.getCurrentPosition() > 26000);
		assertEquals(View.VISIBLE, view(R.id.layoutNextSong).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.layoutCurrentSongName).getVisibility());
		assertEquals("123457 - Bài Hai", text(R.id.lblNextSongName));
		// A player error moves on to the next queued song.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		until(() -> player.isPlaying() && text(R.id.lblTopCurrentSongName).equals("123457 - Bài Hai"));
	}

	@Test
	public void playPauseNextAndStop() throws Exception {
		playTwo();
		until(() -> player.getCurrentPosition() >= 1000);
		view(R.id.btnPlayPause).performClick();
		int at = player.getCurrentPosition();
		// The condition never holds, so this only lets 2 s of clock pass; a paused player must not
		// move.
		run(2000, () -> false);
		assertFalse(player.isPlaying());
		assertEquals(at, player.getCurrentPosition());
		view(R.id.btnPlayPause).performClick();
		assertTrue(player.isPlaying());

		// Next decodes the second song into the same cache file, replacing AUDIO_A, and leaves
		// that song alone in the queue.
		view(R.id.btnNext).performClick();
		until(() -> player.isPlaying() && text(R.id.lblTopCurrentSongName).equals("123457 - Bài Hai"));
		assertArrayEquals(AUDIO_B, Files.readAllBytes(new File(sing.getCacheDir(), "_current.tmp").toPath()));
		assertEquals(1, SongQueue.getInstance().count());

		// Stop clears the whole queue and brings back the number keyboard.
		view(R.id.btnStop).performClick();
		assertFalse(player.isPlaying());
		assertTrue(SongQueue.getInstance().isEmpty());
		assertEquals(View.VISIBLE, view(R.id.numberKeyboard).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.layoutCurrentSongName).getVisibility());
	}

	@Test
	public void songEndScoresWithTopFiveThenPlaysNextAndQueueEndAsksForASong() throws Exception {
		playTwo();
		// Scoring is switched on after playback started; it takes effect at the song end.
		Configs.update("scoring", "1");
		// Reached at the end of the 40 s song: the score sound plays first, then the table shows.
		until(() -> view(R.id.layoutScore).getVisibility() == View.VISIBLE);
		assertTrue(played(R.raw.score));
		until(() -> view(R.id.scoreTable).getVisibility() == View.VISIBLE);
		int score = Integer.parseInt(text(R.id.lblScore));
		// The score falls in 70..100, and the review text follows its band; 85, for example, gives
		// score_80_89.
		assertTrue(score >= 70 && score <= 100);
		// The top-five table holds only this score, so the second line shows 0 and the first is
		// highlighted.
		assertEquals("1. " + score, text(R.id.lblScore1));
		assertEquals("2. 0", text(R.id.lblScore2));
		assertEquals(sing.getResources().getColor(R.color.vitek), ((TextView) view(R.id.lblScore1)).getCurrentTextColor());
		assertEquals(sing.getString(score < 80 ? R.string.score_70_79 : score < 90 ? R.string.score_80_89
				: R.string.score_90_100), text(R.id.lblReview));
		// After the score the next song plays and the score layout is hidden.
		until(() -> player.isPlaying() && text(R.id.lblTopCurrentSongName).equals("123457 - Bài Hai"));
		assertEquals(View.INVISIBLE, view(R.id.layoutScore).getVisibility());

		// With scoring off, the second song's end empties the queue and the screen asks for a
		// song.
		Configs.update("scoring", "0");
		until(() -> SongQueue.getInstance().isEmpty());
		assertEquals(View.VISIBLE, view(R.id.pleaseSelectSong).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imgBackground).getVisibility());
		assertFalse(player.isPlaying());
		// The applause button plays its raw sound even with nothing playing.
		view(R.id.btnApplause).performClick();
		assertTrue(played(R.raw.applause));
	}

	@Test
	public void volumeBarMuteAndVolumeKeys() throws Exception {
		sing = startLocal();
		SeekBar bar = (SeekBar) view(R.id.volumeControl);
		AudioManager audio = sing.getSystemService(AudioManager.class);
		// The bar covers the whole range of the music stream.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume button toggles mute: 0, then the level from before the mute.
		view(R.id.btnVolume).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		view(R.id.btnVolume).performClick();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// F12 raises the volume by a tenth of the bar's range, rounded down by integer division:
		// with a max of 15 that is 5 + 1.
		press(KeyEvent.KEYCODE_F12);
		assertEquals(5 + bar.getMax() / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(KeyEvent.KEYCODE_F11);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// F10 mutes.
		press(KeyEvent.KEYCODE_F10);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(8);// moving the bar ends the mute
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The mute after the bar moved is a new one, going to 0 again.
		view(R.id.btnVolume).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backgroundsBuiltInPhotosUserPhotosAndActiveVideo() throws Exception {
		sing = startLocal();
		ImageView photo = (ImageView) view(R.id.imgBackground);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// Backgrounds are compared by their top-left pixel; the first built-in photo shows first,
		// and a2 after 30 s.
		assertEquals(raw(R.raw.a1), color(photo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(raw(R.raw.a2), color(photo));

		// Two one-colour photos for background setting 2; they show in file order and cycle back
		// every 30 s.
		photo("vitek/photo/1.png", Color.RED);
		photo("vitek/photo/2.png", Color.BLUE);
		restart("2");
		photo = (ImageView) view(R.id.imgBackground);
		assertEquals(Color.RED, color(photo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Color.BLUE, color(photo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Color.RED, color(photo));

		String video = storageFile("vitek/video_background/bg.mp4", new byte[] { 1 }).getAbsolutePath();
		// The active video background is a preference; setting 1 then shows it looping in place of
		// the photo.
		Utils.saveStringPreference(sing, Constants.PREFERENCE_ACTIVE_VIDEO_BACKGROUND, video);
		restart("1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, view(R.id.imgBackground).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.videoView).getVisibility());
		MediaPlayer videoPlayer = field(field(sing, "vitekPlayer"), "player");
		assertEquals(DataSource.toDataSource(video), shadowOf(videoPlayer).getDataSource());
		assertTrue(videoPlayer.isLooping());
		assertTrue(videoPlayer.isPlaying());
	}

	@Test
	public void singerVoiceOnOffDuringMtvSong() throws Exception {
		// A video song in the local karaoke folder; one byte is enough because the media info
		// provider supplies the duration.
		storageFile("vitek/my_karaoke/200005-Mua Xuan-Ca Si A.mp4", new byte[] { 1 });
		Intent intent = nextStarted(start(BlackActivity.class, null));
		Configs.update("singer_voice", "1");
		// singer_voice is set before the sing screen starts with BlackActivity's started intent.
		sing = start(SingKaraokeActivity.class, intent);
		Song mtv = Songs.getInstance().find("200005");
		// res reserves and play starts the reserved song directly, without the keys.
		sing.res(mtv);
		sing.play(mtv);
		Object vitekPlayer = field(sing, "vitekPlayer");
		MediaPlayer video = field(vitekPlayer, "player");
		until(() -> video.isPlaying());
		View picture = view(R.id.videoView), photo = view(R.id.imgBackground);
		ViewGroup screen = (ViewGroup) picture.getParent();
		assertEquals(View.VISIBLE, photo.getVisibility());
		// The photo stays visible under the video, which is later in the child order and so drawn
		// above it.
		assertTrue("the video is drawn over the photo", screen.indexOfChild(picture) > screen.indexOfChild(photo));
		assertEquals(DataSource.toDataSource(mtv.karaoke_file), shadowOf(video).getDataSource());
		assertEquals(View.VISIBLE, view(R.id.btnSingerVoice).getVisibility());
		TextView label = (TextView) view(R.id.lblSingerVoice);
		int on = sing.getResources().getColor(R.color.vitek), off = sing.getResources().getColor(R.color.white);
		// Track 0 goes with the singer-voice label in the vitek colour, track 1 with white; each
		// click toggles.
		assertEquals(0, (int) field(vitekPlayer, "track"));
		assertEquals(on, label.getCurrentTextColor());
		view(R.id.btnSingerVoice).performClick();
		assertEquals(1, (int) field(vitekPlayer, "track"));
		assertEquals(off, label.getCurrentTextColor());
		view(R.id.btnSingerVoice).performClick();
		assertEquals(0, (int) field(vitekPlayer, "track"));
		assertEquals(on, label.getCurrentTextColor());
	}

	@Test
	public void remoteKeys() throws Exception {
		sing = startLocal();
		// KEYCODE_1 to KEYCODE_6 are consecutive codes, so the loop types 1 to 6.
		for (int code = KeyEvent.KEYCODE_1; code <= KeyEvent.KEYCODE_6; code++) {
			press(code);
		}
		assertEquals("123456", outline(R.id.lblNumber));
		assertEquals("Bài Ca", outline(R.id.lblMatchedSongName));
		// Enter on a matched number shows the require_permission toast instead of reserving.
		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(sing.getString(R.string.require_permission), ShadowToast.getTextOfLatestToast());
		// Backslash clears the number to six zeros.
		press(KeyEvent.KEYCODE_BACKSLASH);
		assertEquals("000000", outline(R.id.lblNumber));
		// Escape returns true while it closes the keyboard and false once there is nothing left to
		// close.
		assertTrue(press(KeyEvent.KEYCODE_ESCAPE));
		assertEquals(View.INVISIBLE, view(R.id.numberKeyboard).getVisibility());
		assertFalse(press(KeyEvent.KEYCODE_ESCAPE));
		// A digit reopens the keyboard and fills from the right: 7 shows as 000007.
		press(KeyEvent.KEYCODE_7);
		assertEquals(View.VISIBLE, view(R.id.numberKeyboard).getVisibility());
		assertEquals("000007", outline(R.id.lblNumber));

		press(KeyEvent.KEYCODE_F3);
		assertEquals(View.VISIBLE, view(R.id.popupReserveSong).getVisibility());
		// F3 opened the reserve popup; typing bai then delete leaves ba, which matches both songs.
		press(KeyEvent.KEYCODE_B);
		press(KeyEvent.KEYCODE_A);
		press(KeyEvent.KEYCODE_I);
		press(KeyEvent.KEYCODE_DEL);
		assertEquals("ba", text(R.id.txtSearch));
		ListView songs = (ListView) view(R.id.lvSongs);
		assertEquals(2, songs.getCount());
		// The down and up keys move the checked row; F5 is pressed on each row before Escape.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, songs.getCheckedItemPosition());
		press(KeyEvent.KEYCODE_F5);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, songs.getCheckedItemPosition());
		press(KeyEvent.KEYCODE_F5);
		press(KeyEvent.KEYCODE_ESCAPE);
		view(R.id.btnFavoriteSongs).performClick();
		ListView favorites = (ListView) view(R.id.lvFavoriteSongs);
		assertEquals(2, favorites.getCount());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, favorites.getCheckedItemPosition());
		press(KeyEvent.KEYCODE_ESCAPE);

		player = field(sing, "player");
		// Reserves and plays directly, as playTwo does, but with one song.
		sing.res(Songs.getInstance().find("123456"));
		sing.play(SongQueue.getInstance().peek());
		until(() -> player.getCurrentPosition() > 500);
		// The remote play/pause key toggles playback, and stop also clears the queue.
		press(RemoteKeyManager.KEYCODE_PLAY_PAUSE);
		assertFalse(player.isPlaying());
		press(RemoteKeyManager.KEYCODE_PLAY_PAUSE);
		assertTrue(player.isPlaying());
		press(RemoteKeyManager.KEYCODE_STOP);
		assertFalse(player.isPlaying());
		assertTrue(SongQueue.getInstance().isEmpty());

		// F1 opens help and finishes the sing screen, as the help button does.
		press(KeyEvent.KEYCODE_F1);
		assertEquals(HelpActivity.class.getName(), shadowOf(sing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sing.isFinishing());
	}

	private void playTwo() throws Exception {
		sing = startLocal();
		player = field(sing, "player");
		// Both songs are reserved before the first is played, so the second waits in the queue.
		sing.res(Songs.getInstance().find("123456"));
		sing.res(Songs.getInstance().find("123457"));
		sing.play(SongQueue.getInstance().peek());
		view(R.id.btnNumberKeyboard).performClick();// the keyboard closes, as after RES
		until(() -> player.isPlaying());
	}

	/** Starts the sing screen again with the karaoke background setting changed, as after the settings. */
	private void restart(String background) {
		Intent intent = sing.getIntent();
		// The running screen is destroyed and the setting changed before the new screen starts
		// with the old intent, so it starts with the new background.
		controllers.remove(controllers.size() - 1).pause().stop().destroy();
		Configs.update("karaoke_background", background);
		sing = start(SingKaraokeActivity.class, intent);
	}

	/** Moves the clock on in 100 ms steps, running the due tasks, until done holds (at most ms). */
	private static boolean run(long ms, BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Makes ms / 100 + 1 checks; run(2000, ...) checks 21 times and moves the clock 2100 ms
		// when done never holds.
		for (long t = 0; t <= ms; t += 100) {
			// At most 20 tasks per step, so a looper that keeps posting cannot stall a step.
			for (int i = 0; i < 20 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			// Checked before the clock moves, so a condition that is already true returns with no
			// time passing.
			if (done.getAsBoolean()) {
				return true;
			}
			// The 1 ms real sleep lets other threads run between steps.
			Thread.sleep(1);
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
		return false;
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Fails the test if done is still false after 150 s of clock, which is 1501 checks.
		assertTrue(run(150000, done));
	}

	private boolean press(int code) {
		// Sends both down and up; only the down event's handled flag is returned.
		boolean handled = sing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		sing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return handled;
	}

	private boolean played(int rawId) {
		for (MediaPlayer mp : players) {
			// A player counts only while it is playing the given raw resource.
			if (shadowOf(mp).getSourceResId() == rawId && mp.isPlaying()) {
				return true;
			}
		}
		return false;
	}

	private View view(int id) {
		return sing.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String outline(int id) throws Exception {
		return field(view(id), "text");
	}

	private static int color(ImageView view) {
		// Only the top-left pixel is compared.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private int raw(int id) {
		// Decodes the raw image and takes its top-left pixel, for comparison with color.
		return BitmapFactory.decodeStream(sing.getResources().openRawResource(id)).getPixel(0, 0);
	}

	private static void photo(String path, int color) throws Exception {
		// A 4 x 4 one-colour PNG; storageFile is given no bytes, and the PNG is written into the
		// file it returns.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(storageFile(path, new byte[0]));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A 16-field line of the offline update file. */
	private static String song(String number, String title, String search) {
		// For example, song("123456", "Bài Ca", "bai ca") gives 123456, Bài Ca, b, bai ca, then
		// the fixed fields with type midi, and 123456 again as the 16th field.
		return number + "\t" + title + "\tb\t" + search + "\tNhạc sĩ\tLời\tCa sĩ\tca si\tTrữ tình\ttru-tinh\tmidi\tvi\t1\t0\t-\t"
				+ number + "\n";
	}
}
