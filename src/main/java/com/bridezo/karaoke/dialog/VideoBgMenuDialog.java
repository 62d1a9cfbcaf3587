/*
 * Shows a one-button themed menu for a video background, with a caption that depends on the
 * background's state; the button's click goes to the creating context, which must implement
 * View.OnClickListener.
 */
package com.bridezo.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.bridezo.karaoke1.R;

public class VideoBgMenuDialog extends Dialog {

	public static final int TYPE_NOT_DOWNLOADED = 1;
	public static final int TYPE_DOWNLOADED = 2;
	public static final int TYPE_ACTIVATED = 3;
	public static final int TYPE_CANCEL_DOWNLOAD = 4;

	private Button btnCommon;

	public VideoBgMenuDialog(Context context) {
		super(context, R.style.KaraokeMenuDialogTheme);
		setContentView(R.layout.video_bg_menu_dialog);

		btnCommon = (Button) this.findViewById(R.id.btnCommon);
		btnCommon.setOnClickListener((View.OnClickListener) context);
	}

	/**
	 * Sets the caption before showing, so TYPE_DOWNLOADED labels the button active_video; any
	 * other number keeps whatever caption the button last had.
	 */
	public void show(int type) {
		switch (type) {
		case TYPE_NOT_DOWNLOADED:
			btnCommon.setText(R.string.download);
			break;
		case TYPE_DOWNLOADED:
			btnCommon.setText(R.string.active_video);
			break;
		case TYPE_ACTIVATED:
			btnCommon.setText(R.string.deactive_video);
			break;
		case TYPE_CANCEL_DOWNLOAD:
			btnCommon.setText(R.string.cancel);
			break;
		}

		super.show();
	}
}
