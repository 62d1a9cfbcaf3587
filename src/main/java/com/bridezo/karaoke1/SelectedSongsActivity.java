/*
 * Shows the queue of songs picked for singing, which the nested adapter reads straight from
 * SongQueue.getInstance(), and lets the user start singing or act on one queued song. Like the
 * search screen, it applies the stored language (default "vi") before inflating its layout. A row
 * tap stores the row's position and opens a menu dialog. onClick then reads the queued song at
 * that position to view its lyric, remove it from the queue or mark the catalogue copy as a
 * favorite. The start button and the empty label are toggled from the queue state on resume and
 * after each removal.
 */
package com.bridezo.karaoke1;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.common.Utils;
import com.bridezo.dto.Song;
import com.bridezo.karaoke.dialog.SelectedSongsMenuDialog;

import java.util.Locale;

public class SelectedSongsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// controls
	private ListView listView;
	private SelectedSongsAdapter adapter;
	private TextView lblTitle, lblNoSongs;
	private Button btnStartSing;
	
	private SelectedSongsMenuDialog menuDialog;
	
	/**
	 * Queue index of the last tapped row; it is set only in onItemClick, and the menu actions read
	 * it.
	 */
	private int selectedSongPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// load configured language from database
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String language = Configs.getInstance().get(Settings.LANGUAGE);
		if (Utils.isNullOrEmpty(language)) {
			language = "vi";
		}
		conf.locale = new Locale(language);
		res.updateConfiguration(conf, dm);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_songs);
		
		listView = (ListView)findViewById(R.id.listView);
		adapter = new SelectedSongsAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.karaoke_menu_selected_songs);
		
		lblNoSongs = (TextView)findViewById(R.id.lblNoSongs);
		
		btnStartSing = (Button)findViewById(R.id.btnStartSing);
		btnStartSing.setOnClickListener(this);
		
		menuDialog = createMenuDialog();
	}
	
	private SelectedSongsMenuDialog createMenuDialog() {
		SelectedSongsMenuDialog dialog = new SelectedSongsMenuDialog(this);
		dialog.setCancelable(true);	// allow the dialog is cancelable
		dialog.setCanceledOnTouchOutside(true);	// dialog is hidden when touched outside
		return dialog;
	}
	
	@Override
	protected void onResume() {
		// The queue can change while another screen is in front, so visibility and rows are
		// rebuilt on every resume.
		super.onResume();
		
		// hide start button when none song in selected list
		if (SongQueue.getInstance().isEmpty()) {
			btnStartSing.setVisibility(View.GONE);
			lblNoSongs.setVisibility(View.VISIBLE);
		} else {
			btnStartSing.setVisibility(View.VISIBLE);
			lblNoSongs.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The song is fetched before the switch for every id except the start button, which can be
		// pressed with no row selected.
		Song song = id == R.id.btnStartSing ? null : SongQueue.getInstance().getSong(selectedSongPosition);
		switch(id) {
		case R.id.btnStartSing:
			// start sing
			Intent intent = new Intent(SelectedSongsActivity.this, SingKaraokeActivity.class);
			startActivity(intent);
			break;
		case R.id.menuViewLyric:
			intent = new Intent(SelectedSongsActivity.this, ViewLyricActivity.class);
			intent.putExtra("extra_lyric_file", song.lyric_file);
			intent.putExtra("extra_is_local", song.is_local);
			startActivity(intent);

			menuDialog.dismiss();
			break;
		case R.id.menuDelete:
			// remove from selected list
			SongQueue.getInstance().remove(selectedSongPosition);
			adapter.notifyDataSetChanged();
			// hide start button when none song in selected list
			if (SongQueue.getInstance().isEmpty()) {
				btnStartSing.setVisibility(View.GONE);
				lblNoSongs.setVisibility(View.VISIBLE);
			} else {
				btnStartSing.setVisibility(View.VISIBLE);
				lblNoSongs.setVisibility(View.GONE);
			}
			menuDialog.dismiss();
			break;
		case R.id.menuAddSongToFavorite:
			// Looks up the catalogue entry by the queued song's number and marks and saves the
			// object Songs returns; an unknown number shows the error toast.
			Song s = Songs.getInstance().find(song.number);
			if (s != null) {
				s.is_favorite = true;
				if (Songs.update(s)) {
					Toast.makeText(this, R.string.add_favorite_success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.action_error, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.action_error, Toast.LENGTH_LONG).show();
			}
			
			menuDialog.dismiss();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		selectedSongPosition = position;
		menuDialog.show();
	}

	/**
	 * Keeps no state of its own: every call reads SongQueue.getInstance() afresh, so
	 * notifyDataSetChanged is enough after the queue changes, and each item id is simply its
	 * position.
	 */
	public static class SelectedSongsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return SongQueue.getInstance().count();
		}

		@Override
		public Object getItem(int position) {
			return SongQueue.getInstance().getSong(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses the recycled row when one is given, and otherwise inflates list_item_song
			// with the application context.
			if (view == null) {
				view = LayoutInflater.from(BrideZoApplication.getAppContext()).inflate(R.layout.list_item_song, null);
			}

			TextView lblNumber = (TextView)view.findViewById(R.id.lblNumber);
			TextView lblName = (TextView)view.findViewById(R.id.lblName);
			TextView lblShortLyric = (TextView)view.findViewById(R.id.lblShortLyric);
			TextView lblAuthor = (TextView)view.findViewById(R.id.lblAuthor);
			ImageView imgType = (ImageView)view.findViewById(R.id.imgType);
			ImageView imgPricing = (ImageView)view.findViewById(R.id.imgPricing);
			
			Song song = SongQueue.getInstance().getSong(position);
			if (song != null) {
				lblNumber.setText(song.number);
				lblName.setText(song.title);		
				lblShortLyric.setText(song.short_lyric);
				lblAuthor.setText(song.music_by);
				
				// Both branches set an icon, so a recycled row never keeps the previous song's
				// pricing icon.
				if (song.is_free) {
					imgPricing.setImageResource(R.drawable.ic_free);
				} else {
					imgPricing.setImageResource(R.drawable.ic_paid);
				}
				
				// "vocal" shows the mp3 icon as in the popup adapters; unknown or null karaoke
				// types clear imgType, so a recycled view keeps no previous row's icon.
				if ("mp3".equals(song.karaoke_type) || "vocal".equals(song.karaoke_type)) {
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
}
