/*
 * Shows a themed popup menu for a selected song with view-lyric, add-to-favorite and delete rows,
 * each sending its click to the creating context.
 */
package com.bridezo.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.karaoke1.R;

public class SelectedSongsMenuDialog extends Dialog {

	private LinearLayout menuViewLyric, menuDelete, menuAddSongToFavorite;
	
	public SelectedSongsMenuDialog(Context context) {
		super(context, R.style.KaraokeMenuDialogTheme);
		setContentView(R.layout.selected_songs_menu_dialog);
		
		menuViewLyric = (LinearLayout) this.findViewById(R.id.menuViewLyric);
		menuAddSongToFavorite = (LinearLayout) this.findViewById(R.id.menuAddSongToFavorite);
		menuDelete = (LinearLayout) this.findViewById(R.id.menuDelete);
		
		// The constructor casts the context to View.OnClickListener, so a context that does not
		// implement it throws ClassCastException here.
		menuViewLyric.setOnClickListener((View.OnClickListener) context);
		menuAddSongToFavorite.setOnClickListener((View.OnClickListener) context);
		menuDelete.setOnClickListener((View.OnClickListener) context);
	}
}
