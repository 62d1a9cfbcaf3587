/*
 * Opens the settings screen from a local start with three songs, then clicks its rows and checks
 * both the shown values and the stored configuration. Rows are found by the index of their id in
 * Settings.ids, so value, click and choose rely on that array matching the list order. Saved
 * values are read back through Configs after a reload, and screen changes are read from the
 * intents the settings screen starts. The export test waits for a confirmation dialog, then reads
 * the written spreadsheet with Apache POI.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class SettingsTest extends AppTest {
	private SettingsActivity settings;

	/** The local start, then the settings button of the sing screen. */
	private void openSettings() throws Exception {
		String update = "1\n";
		String[] types = { "midi", "mp3", "mtv" };
		for (int i = 0; i < types.length; i++) {
			// The number is 10000 followed by i + 1, so it stays six digits only up to nine songs.
			update += "10000" + (i + 1) + "\tBài " + i + "\tb\tbai\tA\tB\tC\tc\tTrữ tình\ttru-tinh\t" + types[i]
					+ "\tvi\t1\t0\tlời\t" + i + "\n";
		}
		// Written as UTF-16, which in Java includes a byte-order mark.
		storageFile("vitek/update.txt", update.getBytes("UTF-16"));
		SingKaraokeActivity sing = startLocal();
		sing.findViewById(R.id.btnSettings).performClick();
		settings = start(SettingsActivity.class, nextStarted(sing));
	}

	private ListView list() {
		return (ListView) settings.findViewById(R.id.listView);
	}

	private String value(String id) {
		ListView list = list();
		// Builds a fresh row view with getView instead of reading the drawn one; an id missing
		// from Settings.ids gives position -1.
		return ((TextView) list.getAdapter().getView(Arrays.asList(Settings.ids).indexOf(id), null, list)
				.findViewById(R.id.lblValue)).getText().toString();
	}

	private AlertDialog click(String id) {
		int row = Arrays.asList(Settings.ids).indexOf(id);
		// Clicks by position, passing the row number as the id too.
		list().performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// The latest alert dialog, which is an older one when the row opens none; the callers
		// ignore it then.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an entry of the row's single-choice dialog. */
	private void choose(String id, int item) {
		// Clicks the item on the dialog the row opened.
		shadowOf(click(id)).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String saved(String name) {
		// Reloads all entries first so get returns what was stored.
		Configs.getInstance().getAll();
		return Configs.getInstance().get(name);
	}

	@Test
	public void rowsShowValuesChoicesAreSavedAndLanguageChangesScreens() throws Exception {
		openSettings();
		// Default values, shown in Vietnamese.
		assertEquals("Tiếng Việt", value("language"));
		assertEquals("Tắt", value("scoring"));
		assertEquals("Tắt", value("random_song"));

		// Item 0 of scoring and random song is On, stored as 1; background item 2 is stored as 2
		// and shown as the user-photo entry.
		choose("scoring", 0);
		choose("random_song", 0);
		choose("karaoke_background", 2);
		assertEquals("1", saved("scoring"));
		assertEquals("1", saved("random_song"));
		assertEquals("2", saved("karaoke_background"));
		assertEquals("Bật", value("scoring"));
		assertEquals("Bật", value("random_song"));
		assertEquals("Ảnh của tôi", value("karaoke_background"));

		// Language item 1 stores en and relabels the open screen at once, title and row values
		// included.
		choose("language", 1);
		assertEquals("en", saved("language"));
		assertEquals("Settings", ((TextView) settings.findViewById(R.id.lblTitle)).getText().toString());
		assertEquals("English", value("language"));
		assertEquals("On", value("scoring"));

		// Back starts a local sing screen, which also uses the new language.
		settings.findViewById(R.id.btnBack).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("sing_local_karaoke", false));
		assertTrue(settings.isFinishing());
		SingKaraokeActivity sing = start(SingKaraokeActivity.class, intent);
		assertTrue(((TextView) sing.findViewById(R.id.lblSelectedSongs)).getText().toString().startsWith("Booked"));
	}

	@Test
	public void resetShareAndRowsOpeningScreens() throws Exception {
		openSettings();
		choose("scoring", 0);
		choose("language", 1);
		// Reset asks first; the positive button restores vi and scoring 0 and relabels the screen.
		AlertDialog dialog = click("reset_to_default");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("vi", saved("language"));
		assertEquals("0", saved("scoring"));
		assertEquals("Cài đặt", ((TextView) settings.findViewById(R.id.lblTitle)).getText().toString());
		assertEquals("Tắt", value("scoring"));

		// Sharing goes through a chooser that wraps an ACTION_SEND with text.
		click("share_facebook");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));

		// Parallel arrays: each row must start the screen at the same index.
		String[] rows = { "video_background", "karaoke_text_color", "about_device", "feedback" };
		Class<?>[] screens = { VideoBackgroundActivity.class, KaraokeTextColorActivity.class,
				DeviceInfoActivity.class, FeedbackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
		// Payment info only shows a toast and starts no screen.
		click("payment_info");
		assertEquals("Chức năng đang được cập nhật", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void storageLocationReloadsSongsFromTheChosenRoot() throws Exception {
		// A second storage root beside the default one, holding one video file named 200007-Bai
		// Moi-Ca Si; the test checks only its number and title.
		File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard2");
		new File(card, "vitek/my_karaoke").mkdirs();
		new File(card, "vitek/my_karaoke/200007-Bai Moi-Ca Si.mp4").createNewFile();
		ShadowEnvironment.setExternalStoragePublicDirectory(card.toPath());
		openSettings();
		// The default root is shown with a trailing slash, and the new root's song is not loaded
		// yet.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", value("local_karaoke"));
		assertNull(Songs.getInstance().find("200007"));

		// Entry 1 stores the new root and reloads songs from it, so 200007 is found with the title
		// from its file name.
		choose("local_karaoke", 1);
		assertEquals(card.getAbsolutePath() + "/", saved("local_karaoke"));
		assertEquals(card.getAbsolutePath() + "/", value("local_karaoke"));
		assertEquals("Bai Moi", Songs.getInstance().find("200007").title);
	}

	@Test
	public void exportWritesTheSongsOfTheChosenType() throws Exception {
		openSettings();
		String[] files = { "list_all.xls", "list_mp3_midi.xls", "list_mtv.xls" };
		// Expected numbers per type: all three, then midi and mp3 (100001, 100002), then mtv
		// (100003).
		String[][] numbers = { { "100001", "100002", "100003" }, { "100001", "100002" }, { "100003" } };
		for (int type = 0; type < 3; type++) {
			choose("export_xls", type);
			// local_karaoke ends with a slash, so vitek/ is appended directly.
			String path = Configs.getInstance().get("local_karaoke") + "vitek/" + files[type];
			AlertDialog done = null;
			// The dialog appears only after the export finishes, so it is polled up to 200 times
			// at 20 ms, about four seconds, idling the looper each time.
			for (int i = 0; i < 200 && done == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				if (d != null && ("Đã lưu tại " + path).equals(String.valueOf(shadowOf(d).getMessage()))) {
					done = d;
				}
			}
			assertNotNull(done);
			HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(path)).getSheetAt(0);
			// Row 0 is a header; getLastRowNum is the index of the last row, so with three songs
			// it is 3 and rows 1 to 3 are read.
			String[] read = new String[sheet.getLastRowNum()];
			for (int r = 1; r <= read.length; r++) {
				read[r - 1] = sheet.getRow(r).getCell(0).getStringCellValue();
			}
			// Sorted because the order of rows in the file is not checked.
			Arrays.sort(read);
			assertEquals(Arrays.asList(numbers[type]), Arrays.asList(read));
		}
	}
}
