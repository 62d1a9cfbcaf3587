package com.bridezo.control;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Fixed two-line preview for settings: line 1 always drawn filled, line 2 never, and the adapter
 * never reports empty.
 */
public class SettingsKaraokeTextAdapter extends KaraokeTextAdapter {

	private String l1;
	private String l2;
	private Rect b1 = new Rect();
	private Rect b2 = new Rect();

	public SettingsKaraokeTextAdapter(String l1, String l2){
		this.l1 = l1;
		this.l2 = l2;
		// multiGender is inherited; it is set here so the preview always renders in multi-gender
		// mode.
		multiGender = true;
	}
	@Override
	public String getLine1String() {
		return l1;
	}
	@Override
	public String getLine2String() {
		return l2;
	}
	@Override
	public boolean isFillLine1() {
		return true;
	}
	@Override
	public boolean isFillLine2() {
		return false;
	}

	@Override
	public Rect getLine1Bounds() {
		return b1;
	}
	@Override
	public Rect getLine2Bounds() {
		return b2;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}

	public void setTextLine1Color(int value){
		line1Color = value;
	}


	@Override
	public void calculateBounds(Paint paintTextStatic, Paint paintTextRun) {
		// Line 1 is measured with the static paint and line 2 with the run paint; null strings
		// throw here.
		paintTextStatic.getTextBounds(l1, 0, l1.length(), b1);
		paintTextRun.getTextBounds(l2, 0, l2.length(), b2);
	}
}
