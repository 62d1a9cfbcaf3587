/*
 * Lists the songs waiting in the shared SongQueue singleton behind the one now playing, one row
 * per waiting song with number, title, singer, genre and a type icon. getCount, getItem and
 * getView all shift by one, so list position 0 is queue entry 1 and the playing head entry never
 * appears.
 */
package com.bridezo.karaoke1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridezo.dto.Song;

public class PopupSelectedSongsAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		// the first song in the queue is the one currently playing
		int count = SongQueue.getInstance().count() - 1;
		
		// Clamps the count so an empty queue, which would give -1, shows no rows; a queue of 1
		// gives 0 rows and a queue of 4 gives 3.
		if (count <= 0) {
			count = 0;
		}
		
		return count;
	}

	@Override
	public Object getItem(int index) {
		return SongQueue.getInstance().getSong(index + 1);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		LayoutInflater inflater = LayoutInflater.from(BrideZoApplication.getAppContext());
		// A new row is inflated on every call, so nothing carries over from an earlier row's
		// values.
		v = inflater.inflate(R.layout.popup_list_item_song, null);

		TextView lblNumber = (TextView) v.findViewById(R.id.lblNumber);
		TextView lblName = (TextView) v.findViewById(R.id.lblName);
		TextView lblSinger = (TextView) v.findViewById(R.id.lblSinger);
		TextView lblGenre = (TextView) v.findViewById(R.id.lblGenre);
		ImageView imgType = (ImageView) v.findViewById(R.id.imgType);

		// Position 0 maps to queue entry 1, skipping the playing song, as in getItem.
		Song song = SongQueue.getInstance().getSong(position + 1);

		if (song != null) {
			lblNumber.setText(song.number);
			lblName.setText(song.title);
			lblSinger.setText(song.singer);
			lblGenre.setText(song.genre);

			// A karaoke_type other than these three leaves imgType as the inflated layout sets it.
			if ("vocal".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_mp3);
			}
			else if ("mtv".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_mtv);
			}
			else if ("midi".equals(song.karaoke_type)) {
				imgType.setImageResource(R.drawable.ic_midi);
			}
		}

		return v;
	}
}
