package com.bridezo.karaoke1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.bridezo.common.Constants;
import com.bridezo.common.Utils;
import com.bridezo.data.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.SongServer;

/**
 * Base of the app's tests: every test gets fresh singletons (Robolectric keeps static state
 * between tests), runs on a landscape box screen and destroys the activities it started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public abstract class AppTest {
	/**
	 * Each class listed keeps its singleton in a static field named "instance". A new singleton
	 * must be added here, or its state carries into the next test; a class without that field
	 * makes getDeclaredField throw, and then every test fails.
	 */
	private static final Class<?>[] SINGLETONS = { Database.class, Configs.class, Songs.class, SongQueue.class,
			LocalKaraoke.class, MyKaraoke.class, LocalDataManager.class, VideoBackgrounds.class,
			PhotoBackgrounds.class, AudioRecorder.class };

	protected final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void freshState() throws Exception {
		for (Class<?> c : SINGLETONS) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Every test starts expired; only a card the server answers as paid clears the flag.
		BrideZoApplication.IS_EXPIRED = true;
	}

	@After
	public void destroyActivities() {
		for (ActivityController<?> c : controllers) {
			// Runs each started activity down through its lifecycle, in order, so its teardown
			// happens before the next test.
			c.pause().stop().destroy();
		}
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Runs the main looper until the activity started another one, and gives that intent. */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		// Work off the main thread needs time to post back, so a single idle is not enough; 500
		// rounds of 20 ms cap the wait at about 10 s.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	/** Writes a file under the external storage root, where the app keeps its vitek folder. */
	protected static File storageFile(String path, byte[] data) throws Exception {
		// The app's folders sit under this root, e.g. "vitek/update.txt" or
		// "vitek/local_karaoke/INFO12.inf".
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** A file of src/test/data: local song data, stored scrambled as the app reads it. */
	protected static byte[] testData(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/data", name));
	}

	/** One .inf record: six-character number, then audio offset, length, lyric offset, length. */
	protected static byte[] record(String number, int... ints) {
		// 22 bytes: a 6-byte number, then four 4-byte big-endian ints. The number must encode to
		// exactly 6 bytes and exactly four ints must follow; more overflows the buffer and fewer
		// leaves zeros. Example: record("123456", 3, 9000, 1, 26).
		ByteBuffer b = ByteBuffer.allocate(22).put(number.getBytes());
		for (int i : ints) {
			b.putInt(i);
		}
		return b.array();
	}

	/** The database and config as the start-up makes them. */
	protected static void initDb() throws Exception {
		Database.getInstance().createDatabase();
		Configs.init();
		Configs.getInstance().getAll();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, so a field declared in a
		// superclass is not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The local start as the launcher runs it: BlackActivity, then the sing screen it opens. */
	protected SingKaraokeActivity startLocal() throws Exception {
		Intent intent = nextStarted(start(BlackActivity.class, null));
		return start(SingKaraokeActivity.class, intent);
	}

	/** The online start with the device on a network and the app pointed at the stand-in server. */
	protected SingKaraokeActivity startOnline(SongServer server) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network as the active one, so the online start has a network
		// to use.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every API call goes to the local server's port.
		Utils.saveStringPreference(context, Constants.PREFERENCE_API_HOST, "http://127.0.0.1:" + server.port());
		Intent intent = nextStarted(start(OnlineActivity.class, null));
		return start(SingKaraokeActivity.class, intent);
	}
}
