/*
 * Drives the local start with a one-song update file, then checks three chosen settings where they
 * take effect: the singer-voice row of the settings list, the search screen's language, and random
 * play when the queue runs out. Each test begins with sing(), so the catalogue holds only that one
 * song.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings the user chooses (singer voice, language, random song), each seen where it takes effect. */
public class ChosenSettingsTest extends AppTest {

	private SingKaraokeActivity sing() throws Exception {
		// The update file is written in UTF-16 before the launcher runs, so startLocal() imports
		// its single tab-separated row for 100001, and the sing screen's list holds exactly that
		// one song.
		storageFile("vitek/update.txt", ("1\n100001\tBài Ca\tbc\tbai ca\tNhạc sĩ\tLời\tCa sĩ\tca si\tTrữ tình"
				+ "\ttru-tinh\tmidi\tvi\t1\t0\tlời ngắn\t100001\n").getBytes("UTF-16"));
		return startLocal();
	}

	@Test
	public void singerVoiceOnReadsOn() throws Exception {
		SingKaraokeActivity sing = sing();
		sing.findViewById(R.id.btnSettings).performClick();
		SettingsActivity settings = start(SettingsActivity.class, nextStarted(sing));
		ListView list = (ListView) settings.findViewById(R.id.listView);
		// Row 6 of the settings list is clicked to open its choice dialog. Item 0 must show as the
		// on label in the row and be stored as "1" under singer_voice.
		list.performItemClick(null, 6, 6);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView value = (TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.lblValue);
		assertEquals(settings.getString(R.string.on), value.getText().toString());
		assertEquals("1", Configs.getInstance().get("singer_voice"));
	}

	@Test
	public void searchScreenSpeaksTheChosenLanguage() throws Exception {
		sing();
		// The language is changed in config only after start-up. The search screen, started
		// afterwards, must read it when it is created in order to show the English no-songs text.
		Configs.update("language", "en");
		SearchActivity search = start(SearchActivity.class, null);
		assertEquals("No songs", ((TextView) search.findViewById(R.id.lblNoSongs)).getText().toString());
	}

	@Test
	public void randomSongAtTheEndOfTheQueuePicksFromTheList() throws Exception {
		SingKaraokeActivity sing = sing();
		Configs.update("random_song", "1");
		assertEquals(1, ((ListView) sing.findViewById(R.id.lvSongs)).getCount());
		sing.findViewById(R.id.btnNext).performClick();
		// the picked local song meets the device licence
		assertEquals(sing.getString(R.string.require_permission), ShadowToast.getTextOfLatestToast());
		// The refused pick is not queued.
		assertTrue(SongQueue.getInstance().isEmpty());
		// with another filter the queue end asks for a song
		((Spinner) sing.findViewById(R.id.spnNew)).setSelection(2);
		// Idling lets the spinner's selection take effect before the keyboard button and Next are
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		sing.findViewById(R.id.btnNumberKeyboard).performClick();
		sing.findViewById(R.id.btnNext).performClick();
		assertEquals(View.VISIBLE, sing.findViewById(R.id.numberKeyboard).getVisibility());
	}
}
