/*
 * Drives the sing screen over a loopback TCP socket the way a remote control would: each command
 * is one action byte, and reservation commands add a four-byte big-endian song number. The test
 * first checks the song-list reply against the loaded song data. It then sends commands through
 * send, which keeps running main-looper tasks until a condition on the screen, the player or the
 * shared SongQueue holds. It ends by checking three ways a connection gets closed: an explicit
 * disconnect, a client that stops mid-command, and the screen being destroyed.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.bridezo.remote.RemoteAction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

import server.SongServer;

public class RemoteTest extends AppTest {
	private SongServer server;
	private SingKaraokeActivity sing;
	private DataOutputStream out;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends a remote command (with a song number if given), then runs the screen until it acted. */
	private void send(int action, int number, Callable<Boolean> done) throws Exception {
		out.write(action);
		// A zero number means no number is written, so commands without a song send only the
		// action byte.
		if (number > 0) {
			out.writeInt(number);
		}
		out.flush();
		// Waits up to 300 rounds of 10 ms, about three seconds plus task time. Each round runs at
		// most 100 queued main-looper tasks so work posted to the screen gets done, and the cap
		// keeps a looper that keeps refilling from spinning forever.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			for (int j = 0; j < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// Checks once more after the loop, so a timeout fails with the action code in the message.
		assertTrue("remote action " + action, done.call());
	}

	private boolean videoPlaying() throws Exception {
		return ((VitekPlayer) field(sing, "vitekPlayer")).isPlaying();
	}

	private String queue() {
		// Space-joined numbers in queue order, for example 100008 100001.
		String numbers = "";
		for (com.bridezo.dto.Song s : SongQueue.getInstance().getList()) {
			numbers += s.number + " ";
		}
		return numbers.trim();
	}

	@Test
	public void songListQueueAndPlayerControlOverTcp() throws Exception {
		server = SongServer.start(0);
		// Every data source reports 60 s of media with no preparation delay, so songs play without
		// real media files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		sing = startOnline(server);
		Socket socket = new Socket("127.0.0.1", 2468);
		// Reads time out after 5 s, so a missing reply fails the test instead of hanging it.
		socket.setSoTimeout(5000);
		out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());

		out.write(RemoteAction.REMOTE_SONG_LIST);
		// The reply is a length, then a song count of 12, then that many bytes of song data; the
		// array is sized from the first int before the count is read.
		byte[] data = new byte[in.readInt()];
		assertEquals(12, in.readInt());
		in.readFully(data);
		assertArrayEquals(Songs.getInstance().getSongsData(), data);

		// a paid song while the licence is expired, then free songs: the first queued one plays
		send(RemoteAction.REMOTE_RES, 100003, () -> sing.getString(R.string.payment_require)
				.equals(ShadowToast.getTextOfLatestToast()));
		send(RemoteAction.REMOTE_RES, 100008, this::videoPlaying);
		assertEquals("100008 - Summer Road",
				((TextView) sing.findViewById(R.id.lblTopCurrentSongName)).getText().toString());
		// The playing song stays at the head, so a second reservation is appended behind it.
		send(RemoteAction.REMOTE_RES, 100001, () -> queue().equals("100008 100001"));
		// REMOTE_1ST_RES puts the song at the front, ahead of the copy that is playing.
		send(RemoteAction.REMOTE_1ST_RES, 100008, () -> queue().equals("100008 100008 100001"));

		send(RemoteAction.REMOTE_PAUSE, 0, () -> !videoPlaying());
		send(RemoteAction.REMOTE_PLAY, 0, this::videoPlaying);
		final TextView singerVoice = (TextView) sing.findViewById(R.id.lblSingerVoice);
		// Each select-track toggle is checked through the label colour: vitek first, then white
		// again.
		send(RemoteAction.REMOTE_SELECT_TRACK, 0,
				() -> singerVoice.getCurrentTextColor() == sing.getResources().getColor(R.color.vitek));
		send(RemoteAction.REMOTE_SELECT_TRACK, 0,
				() -> singerVoice.getCurrentTextColor() == sing.getResources().getColor(R.color.white));

		final AudioManager audio = (AudioManager) sing.getSystemService(Context.AUDIO_SERVICE);
		final int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume moves one step each way, so the second check returns to the starting level.
		send(RemoteAction.REMOTE_VOLUME_UP, 0, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume + 1);
		send(RemoteAction.REMOTE_VOLUME_DOWN, 0, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume);

		send(RemoteAction.REMOTE_STOP, 0, () -> !videoPlaying());
		// After stop one 100008 has left the queue, and play starts the other with 100001 still
		// behind it.
		send(RemoteAction.REMOTE_PLAY, 0, () -> videoPlaying() && queue().equals("100008 100001"));
		// Next drops the current song, leaving 100001 alone.
		send(RemoteAction.REMOTE_NEXT, 0, () -> queue().equals("100001"));

		out.write(RemoteAction.REMOTE_DISCONNECT);
		// The screen closes its side, so the next read sees end of stream.
		assertEquals(-1, in.read());
		socket.close();

		// a client that drops in the middle of a command is disconnected
		Socket cut = new Socket("127.0.0.1", 2468);
		cut.setSoTimeout(5000);
		// Only the action byte of a reservation is sent; its four-byte number never follows before
		// output is shut down.
		cut.getOutputStream().write(RemoteAction.REMOTE_RES);
		cut.shutdownOutput();
		assertEquals(-1, cut.getInputStream().read());
		cut.close();

		// a client still connected when the screen goes is disconnected with it
		Socket other = new Socket("127.0.0.1", 2468);
		other.setSoTimeout(5000);
		other.getOutputStream().write(RemoteAction.REMOTE_SONG_LIST);
		in = new DataInputStream(other.getInputStream());
		// Skips the reply: its length plus the four-byte count that comes before the data.
		in.readFully(new byte[in.readInt() + 4]);
		// Destroys the sing screen, the last controller started, while this client is still
		// connected.
		controllers.remove(controllers.size() - 1).pause().stop().destroy();
		assertEquals(-1, in.read());
		other.close();
	}
}
