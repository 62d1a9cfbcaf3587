/*
 * Calls code that needs no screen and checks its results: the audio recorder's output path, its
 * release on stop and its file listing; the scoring countdown messages; the remote key tables; and
 * the TCVN3-to-Unicode converter. Only the recorder test builds the database and config first.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bridezo.common.Tcvn3Converter;
import com.bridezo.control.BoxRemote;
import com.bridezo.control.RemoteKeyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControlTest extends AppTest {

	@Test
	public void recorderRecordsIntoRecordFolderAndListsRecordings() throws Exception {
		initDb();
		AudioRecorder recorder = AudioRecorder.getInstance();

		// The output path must be the record folder plus the song number, an underscore, a
		// 14-digit timestamp and .3gp, as the regex below requires.
		recorder.startRecording("100001");
		// The recorder's private MediaRecorder is read by reflection so its shadow state can be
		// checked.
		ShadowMediaRecorder media = shadowOf((MediaRecorder) field(recorder, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
		String dir = Environment.getExternalStorageDirectory() + "/vitek/record/";
		assertTrue(media.getOutputPath(), media.getOutputPath().matches(dir + "100001_\\d{14}\\.3gp"));
		// Stopping must release the MediaRecorder and also null the field that held it.
		recorder.stopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
		assertNull(field(recorder, "recorder"));

		// The file written here by hand must be the one and only entry that getAllRecordedFiles
		// finds in the record folder.
		File file = storageFile("vitek/record/100001_20240101120000.3gp", new byte[1]);
		File[] files = recorder.getAllRecordedFiles();
		assertEquals(1, files.length);
		assertEquals(file, files[0]);
	}

	@Test
	public void scoringCountsFromFiftyToTheScoreThenShowsIt() {
		final List<int[]> messages = new ArrayList<int[]>();
		// Instead of queuing messages, the handler records each one's what, arg1, arg2 and its
		// delay from now.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				messages.add(new int[] { msg.what, msg.arg1, msg.arg2, (int) (uptimeMillis - SystemClock.uptimeMillis()) });
				// Cuts the runnable's 0.1 s sleep after each message short.
				Thread.currentThread().interrupt();
				return true;
			}
		};

		// run() executes on the test thread, so every message is captured in order as it is sent.
		new ScoringRunnable(handler).run();
		// Clears the interrupt flag left by the last send so it cannot reach later code on this
		// thread.
		Thread.interrupted();

		// arg2 of every message carries the final score. For a score of 73, arg1 counts 50 to 73
		// in 24 immediate messages, then one message with arg1 1 is sent 1000 ms later: 73 - 50 +
		// 2 = 25 messages in all.
		int score = messages.get(0)[2];
		assertTrue(score >= 70 && score <= 100);
		assertEquals(score - 50 + 2, messages.size());
		for (int i = 0; i <= score - 50; i++) {
			assertEquals("[1001, " + (50 + i) + ", " + score + ", 0]", Arrays.toString(messages.get(i)));
		}
		assertEquals("[1001, 1, " + score + ", 1000]", Arrays.toString(messages.get(score - 50 + 1)));
	}

	@Test
	public void remoteKeyMaps() {
		// Each digit key must map the same way through both key classes.
		for (int d = 0; d <= 9; d++) {
			assertEquals(String.valueOf(d), BoxRemote.getKey(KeyEvent.KEYCODE_0 + d));
			assertEquals(String.valueOf(d), RemoteKeyManager.getKeyValue(KeyEvent.KEYCODE_0 + d));
			assertTrue(RemoteKeyManager.isNumberKey(KeyEvent.KEYCODE_0 + d));
		}
		for (char c = 'a'; c <= 'z'; c++) {
			assertEquals(String.valueOf(c), RemoteKeyManager.getKeyValue(KeyEvent.KEYCODE_A + c - 'a'));
		}
		assertEquals(" ", RemoteKeyManager.getKeyValue(KeyEvent.KEYCODE_SPACE));
		// Keys without a mapping differ by class: RemoteKeyManager gives an empty string, while
		// BoxRemote gives null.
		assertEquals("", RemoteKeyManager.getKeyValue(KeyEvent.KEYCODE_F1));
		assertNull(BoxRemote.getKey(KeyEvent.KEYCODE_A));
		assertFalse(RemoteKeyManager.isNumberKey(KeyEvent.KEYCODE_A));
		assertTrue(RemoteKeyManager.isInputKey(KeyEvent.KEYCODE_SPACE));
		assertFalse(RemoteKeyManager.isInputKey(KeyEvent.KEYCODE_ENTER));
		// Raw codes 240 and 241 are checked together with named keys. Each command key is also a
		// remote key; letters are remote keys but not command keys, and volume keys are neither.
		for (int key : new int[] { KeyEvent.KEYCODE_F12, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_DOWN, 240, 241,
				KeyEvent.KEYCODE_MEDIA_NEXT }) {
			assertTrue(RemoteKeyManager.isCommandKey(key));
			assertTrue(RemoteKeyManager.isRemoteKey(key));
		}
		assertFalse(RemoteKeyManager.isCommandKey(KeyEvent.KEYCODE_A));
		assertTrue(RemoteKeyManager.isRemoteKey(KeyEvent.KEYCODE_A));
		assertFalse(RemoteKeyManager.isRemoteKey(KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void tcvn3TextBecomesUnicode() throws Exception {
		// From the converter's tables: § Đ, Ê ấ, ­ ư, í ớ, Ö ệ, µ à, é ộ; a capital is its base
		// letter and the small accented one: ¢ Â + Ç ầ, A + ¶ ả.
		assertEquals("Đất nước Việt Nam, Hà Nội", Tcvn3Converter.convert("\u00a7\u00cat n\u00ad\u00edc Vi\u00d6t Nam, H\u00b5 N\u00e9i"));
		assertEquals("ĐẦU ẢNH", Tcvn3Converter.convert("\u00a7\u00a2\u00c7U A\u00b6NH"));
		// RTF text that ends with a line break
		Method rtf = Tcvn3Converter.class.getDeclaredMethod("rtfToANSI", String.class);
		rtf.setAccessible(true);
		assertEquals("Vi\u00d6t\r\n", rtf.invoke(null, "Vi\\'d6t\r\n"));
	}
}
