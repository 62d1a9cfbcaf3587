/*
 * Shows a themed popup menu for a catalog song with two rows, view lyric and add to favorite; the
 * creating context receives both clicks and must implement View.OnClickListener, or construction
 * throws ClassCastException.
 */
package com.bridezo.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridezo.karaoke1.R;

public class SongsMenuDialog extends Dialog {

    private LinearLayout menuViewLyric, menuAddSongToFavorite;

    public SongsMenuDialog(Context context) {
        super(context, R.style.KaraokeMenuDialogTheme);
        setContentView(R.layout.songs_menu_dialog);

        menuViewLyric = (LinearLayout) this.findViewById(R.id.menuViewLyric);
        menuAddSongToFavorite = (LinearLayout) this
                .findViewById(R.id.menuAddSongToFavorite);

        menuViewLyric.setOnClickListener((View.OnClickListener) context);
        menuAddSongToFavorite.setOnClickListener((View.OnClickListener) context);
    }
}
