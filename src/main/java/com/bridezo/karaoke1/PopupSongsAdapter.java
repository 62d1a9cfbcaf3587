/*
 * Feeds the whole song catalogue held by the Songs singleton into a list, with list positions used
 * directly as catalogue indexes. The isLocal flag, fixed at construction, picks one of two row
 * layouts and decides whether a free or paid price icon is shown. imgPrice is looked up and set
 * only for the online layout.
 */
package com.bridezo.karaoke1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridezo.dto.Song;

public class PopupSongsAdapter extends BaseAdapter {
	/**
	 * Fixed for the adapter's life, so every recycled convertView comes from the same layout and
	 * getView can reuse it without checking which layout it holds.
	 */
	private final boolean isLocal;

	public PopupSongsAdapter(boolean local) {
		this.isLocal = local;
	}

	@Override
	public int getCount() {
		return Songs.getInstance().getCount();
	}

	@Override
	public Object getItem(int index) {
		return Songs.getInstance().getSong(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Rows are inflated only when the list has no recycled view; a recycled row keeps its old
		// text and icons until the calls below overwrite them.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(BrideZoApplication.getAppContext());
			
			if (this.isLocal) {
				v = inflater.inflate(R.layout.popup_reverse_list_item_song, null);
			}
			else {
				v = inflater.inflate(R.layout.popup_reverse_list_item_song_online, null);
			}
		}

		TextView lblNumber = (TextView) v.findViewById(R.id.lblNumber);
		TextView lblName = (TextView) v.findViewById(R.id.lblName);
		TextView lblSinger = (TextView) v.findViewById(R.id.lblSinger);
		TextView lblGenre = (TextView) v.findViewById(R.id.lblGenre);
		ImageView imgType = (ImageView)v.findViewById(R.id.imgType);
		ImageView imgPrice = null;
		
		// imgPrice stays null for local adapters and is read only under the same !isLocal test
		// further down.
		if (!this.isLocal) {
			imgPrice = (ImageView)v.findViewById(R.id.imgPrice);
		}
		
		Song song = Songs.getInstance().getSong(position);

		if (song != null) {
			lblNumber.setText(song.number);
			lblName.setText(song.title);
			lblSinger.setText(song.singer);
			lblGenre.setText(song.genre);

			// A karaoke_type that matches none of these values clears the icon of a recycled row.
			if ("vocal".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_mp3);
			}
			else if ("mtv".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_mtv);
			}
			else if ("midi".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_midi);
			}
			else {
				imgType.setImageDrawable(null);
			}
			
			if (!this.isLocal) {
				// Each online row sets one of the two price icons, so a recycled row never keeps
				// the previous song's price.
				if (song.is_free) {
					imgPrice.setImageResource(R.drawable.ic_free);
				}
				else {
					imgPrice.setImageResource(R.drawable.ic_paid);
				}
			}
		}

		return v;
	}
}
