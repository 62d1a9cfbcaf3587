/*
 * Shows the filtered song view held by the Songs singleton in a list widget. Counts and items come
 * from Songs.getCount and getSong, and each row shows the number, title, short lyric and composer,
 * with pricing and type icons. The adapter stores no data of its own, so each call reads whatever
 * filter last built.
 */
package com.bridezo.karaoke1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridezo.dto.Song;

public class SongsAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		return Songs.getInstance().getCount();
	}

	@Override
	public Object getItem(int position) {
		return Songs.getInstance().getSong(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id points to a different song after the view
		// is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Reuses a recycled row when one is given; otherwise inflates a new row without attaching
		// it to a parent.
		if (view == null) {
			LayoutInflater li = LayoutInflater.from(BrideZoApplication.getAppContext());
			view = li.inflate(R.layout.list_item_song, null);
		}

		TextView lblNumber = (TextView) view.findViewById(R.id.lblNumber);
		TextView lblName = (TextView) view.findViewById(R.id.lblName);
		TextView lblShortLyric = (TextView) view.findViewById(R.id.lblShortLyric);
		TextView lblAuthor = (TextView) view.findViewById(R.id.lblAuthor);
		ImageView imgType = (ImageView) view.findViewById(R.id.imgType);
		ImageView imgPricing = (ImageView) view.findViewById(R.id.imgPricing);
		Song song = Songs.getInstance().getSong(position);

		if (song != null) {
			lblNumber.setText(song.number);
			lblName.setText(song.title);
			lblShortLyric.setText(song.short_lyric);
			lblAuthor.setText(song.music_by);

			// Each branch sets an icon, so a recycled row never keeps the pricing icon of its
			// previous song.
			if (song.is_free) {
				imgPricing.setImageResource(R.drawable.ic_free);
			} else {
				imgPricing.setImageResource(R.drawable.ic_paid);
			}

			// Any other karaoke type clears the icon, so a recycled view keeps no previous one.
			if ("vocal".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_mp3);
			} else if ("mtv".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_mtv);
			} else if ("midi".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_midi);
			} else {
				imgType.setImageDrawable(null);
			}
		}

		return view;
	}
}
