/*
 * Checks the karaoke text settings screen. Each of the four colours is set through the colour
 * picker dialog, then the size seek bar and the font spinner are changed; each choice is checked
 * in config, on its swatch and in what the preview draws. A second screen must then show the same
 * choices. drawn() captures the preview's text paints by drawing it onto a canvas that records
 * every drawText call.
 */
package com.bridezo.karaoke1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bridezo.control.KaraokeTextView;
import com.bridezo.control.SettingsKaraokeTextAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class KaraokeTextTest extends AppTest {
	/**
	 * SWATCHES and KEYS pair up by index: swatch i stores its colour under KEYS[i].
	 */
	private static final int[] SWATCHES = { R.id.karaokeTextColor, R.id.karaokeTextRunColor, R.id.karaokeTextManColor,
			R.id.karaokeTextWomanColor };
	private static final String[] KEYS = { "karaoke_text_color", "karaoke_text_run_color", "karaoke_text_man_color",
			"karaoke_text_woman_color" };

	/** The paints the preview draws its text with. */
	private static List<Paint> drawn(View preview) {
		final List<Paint> paints = new ArrayList<Paint>();
		preview.draw(new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// The copy keeps each call's colour, size and typeface as they were at that call,
				// even if the same Paint object changes afterwards.
				Paint copy = new Paint(paint);
				copy.setTypeface(paint.getTypeface());
				paints.add(copy);
			}
		});
		return paints;
	}

	private static boolean drawnWithColor(View preview, int color) {
		for (Paint p : drawn(preview)) {
			if (p.getColor() == color) {
				return true;
			}
		}
		return false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void coloursSizeAndFontAreSavedAndPreviewed() throws Exception {
		// Running the launcher first does the start-up set-up of the database and config that this
		// screen reads and writes.
		nextStarted(start(BlackActivity.class, null));
		KaraokeTextColorActivity screen = start(KaraokeTextColorActivity.class, null);
		View preview = screen.findViewById(R.id.karaokeTextView);
		int[] chosen = new int[4];
		for (int i = 0; i < 4; i++) {
			View swatch = screen.findViewById(SWATCHES[i]);
			int old = ((ColorDrawable) swatch.getBackground()).getColor();
			swatch.performClick();
			idle();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			// a touch on the saturation/brightness square: its left edge gives a grey
			View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
			long t = SystemClock.uptimeMillis();
			square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0,
					square.getMeasuredHeight() * (i + 1) / 5f, 0));
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// Config is reloaded before it is read, so the check sees what the screen saved. old
			// is returned only if the key is missing.
			Configs.getInstance().getAll();
			chosen[i] = Configs.getInstance().getInt(KEYS[i], old);
			assertNotEquals(old, chosen[i]);
			assertEquals(chosen[i], ((ColorDrawable) swatch.getBackground()).getColor());
			assertTrue(KEYS[i], drawnWithColor(preview, chosen[i]));
		}

		SeekBar size = (SeekBar) screen.findViewById(R.id.skbTextSize);
		// Moving the size from 50 to 80 must scale the drawn text size by 130/100, which the
		// assertion checks to within 1.
		size.setProgress(50);
		Paint before = drawn(preview).get(0);
		size.setProgress(80);
		((Spinner) screen.findViewById(R.id.spnFont)).setSelection(1);
		idle();
		Paint after = drawn(preview).get(0);
		assertEquals(before.getTextSize() * 130 / 100, after.getTextSize(), 1);
		// The first font is arial-bold, and spinner item 1 is cambria-bold; each is named by the
		// font file the typeface came from.
		assertEquals("arial-bold.ttf", shadowOf(before.getTypeface()).getFontDescription().getFamilyName());
		assertEquals("cambria-bold.ttf", shadowOf(after.getTypeface()).getFontDescription().getFamilyName());
		// the size is saved when the screen is left
		controllers.get(1).pause().resume();
		Configs.getInstance().getAll();
		assertEquals(80, Configs.getInstance().getInt("karaoke_text_size", 0));
		assertEquals("cambria-bold.ttf", Configs.getInstance().get("karaoke_text_font"));

		// A new screen must read every choice back from config.
		KaraokeTextColorActivity again = start(KaraokeTextColorActivity.class, null);
		assertEquals(80, ((SeekBar) again.findViewById(R.id.skbTextSize)).getProgress());
		assertEquals(1, ((Spinner) again.findViewById(R.id.spnFont)).getSelectedItemPosition());
		for (int i = 0; i < 4; i++) {
			assertEquals(chosen[i], ((ColorDrawable) again.findViewById(SWATCHES[i]).getBackground()).getColor());
		}
		// a line gender with no icon of its own is drawn without one
		KaraokeTextView view = (KaraokeTextView) again.findViewById(R.id.karaokeTextView);
		view.setAdapter(new SettingsKaraokeTextAdapter("a", "b") {
			@Override
			public int getLine1Gender() {
				return 3;
			}
		});
		// With the new adapter in place, the view must still draw and make four drawText calls.
		assertEquals(4, drawn(view).size());
	}
}
