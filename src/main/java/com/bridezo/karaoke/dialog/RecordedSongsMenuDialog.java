/*
 * Shows a themed popup menu for a recorded song with listen, view-lyric, add-to-favorite and
 * delete rows, all wired to the creating context as their click listener.
 */
package com.bridezo.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.karaoke1.R;

public class RecordedSongsMenuDialog extends Dialog {

	private LinearLayout menuListen, menuViewLyric, menuAddSongToFavorite, menuDelete;
	
	public RecordedSongsMenuDialog(final Context context) {
		super(context, R.style.KaraokeMenuDialogTheme);
		setContentView(R.layout.recorded_songs_menu_dialog);
		
		menuListen = (LinearLayout) this.findViewById(R.id.menuListen);
		menuViewLyric = (LinearLayout) this.findViewById(R.id.menuViewLyric);
		menuAddSongToFavorite = (LinearLayout) this.findViewById(R.id.menuAddSongToFavorite);
		menuDelete = (LinearLayout) this.findViewById(R.id.menuDelete);
		
		// One listener receives all four rows, so it has to tell them apart itself, for example by
		// view id; a context that is not a View.OnClickListener makes this cast throw.
		menuListen.setOnClickListener((View.OnClickListener) context);
		menuViewLyric.setOnClickListener((View.OnClickListener) context);
		menuAddSongToFavorite.setOnClickListener((View.OnClickListener) context);
		menuDelete.setOnClickListener((View.OnClickListener) context);
	}
}
