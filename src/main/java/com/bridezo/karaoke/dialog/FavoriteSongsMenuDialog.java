/*
 * Shows a themed popup menu with view-lyric and delete rows for a favorite song; both rows send
 * their clicks to the creating context, so that context must implement View.OnClickListener.
 */
package com.bridezo.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.karaoke1.R;

public class FavoriteSongsMenuDialog extends Dialog {

	private LinearLayout menuViewLyric, menuDelete;
	
	public FavoriteSongsMenuDialog(final Context context) {
		super(context, R.style.KaraokeMenuDialogTheme);
		setContentView(R.layout.favorite_songs_menu_dialog);
		
		menuViewLyric = (LinearLayout) this.findViewById(R.id.menuViewLyric);
		menuDelete = (LinearLayout) this.findViewById(R.id.menuDelete);
		
		// The cast throws ClassCastException during construction if the context is not a click
		// listener.
		menuViewLyric.setOnClickListener((View.OnClickListener) context);
		menuDelete.setOnClickListener((View.OnClickListener) context);
	}
}
