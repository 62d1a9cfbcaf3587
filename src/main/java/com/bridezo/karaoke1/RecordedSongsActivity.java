/*
 * Shows the recordings found by AudioRecorder as a list of songs, with a per-row menu to view
 * lyrics, delete, listen or mark a favourite, plus a delete-all button. onCreate builds the songs
 * list once by matching each file name to a catalogue song; the inner adapter, onResume and
 * onClick all read and change that shared list. A row click stores its position in
 * selectedSongPosition before showing the menu dialog, and the menu cases in onClick use that
 * position as the index into songs.
 */
package com.bridezo.karaoke1;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.bridezo.karaoke.dialog.RecordedSongsMenuDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordedSongsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private RecordedSongsAdapter adapter;

	/**
	 * One copy per matched recording, whose karaoke_file points at the recording instead of the
	 * catalogue file.
	 */
	private List<Song> songs;

	private TextView lblTitle;
	private TextView lblNoSongs;

	private Button btnDeleteAll;

	/**
	 * Set by onItemClick just before the menu dialog opens; only valid while the list is unchanged
	 * since that click.
	 */
	private int selectedSongPosition;
	private RecordedSongsMenuDialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate and setContentView so the layout and every
		// R.string lookup use the chosen language; a missing or empty "language" setting falls
		// back to "vi".
		Resources res = getResources();

		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String language = Configs.getInstance().get("language");

		if (Utils.isNullOrEmpty(language)) {
			language = "vi"; // default language
		}

		conf.locale = new Locale(language);
		res.updateConfiguration(conf, dm);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recorded_songs);

		listView = (ListView) this.findViewById(R.id.listView);
		lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.recorded_songs);
		lblNoSongs = (TextView) this.findViewById(R.id.lblNoSongs);

		btnDeleteAll = (Button)this.findViewById(R.id.btnDeleteAll);
		btnDeleteAll.setOnClickListener(this);

		menuDialog = createMenuDialog();

		// A null array leaves songs empty, which onResume turns into the no-songs label.
		File[] files = AudioRecorder.getInstance().getAllRecordedFiles();

		songs = new ArrayList<Song>();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// recorded file names start with the song number followed by "_"
				String[] parts = files[i].getName().split("_");

				// For a name like "12345_a.mp3" the split gives "12345" and "a.mp3", and "12345"
				// is looked up as a song number; a name with no "_" gives one part and is skipped,
				// as is a number not in the catalogue.
				if (parts.length > 1) {
					Song song = Songs.getInstance().find(parts[0]);

					if (song != null) {
						// A new Song is filled instead of editing the catalogue entry, so setting
						// karaoke_file and is_record here leaves the song shared through Songs
						// unchanged.
						Song recordedSong = new Song();
						recordedSong.title = song.title;
						recordedSong.singer = song.singer;
						recordedSong.genre = song.genre;
						recordedSong.number = song.number;
						recordedSong.karaoke_type = song.karaoke_type;
						recordedSong.karaoke_track = song.karaoke_track;
						recordedSong.karaoke_file = files[i].getAbsolutePath();
						recordedSong.lyric_file = song.lyric_file;
						recordedSong.lyric_by = song.lyric_by;
						recordedSong.music_by = song.music_by;
						recordedSong.is_free = song.is_free;
						recordedSong.is_local = song.is_local;
						recordedSong.short_lyric = song.short_lyric;
						recordedSong.is_record = true;
						songs.add(recordedSong);
					}
				}
			}
		}

		adapter = new RecordedSongsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private RecordedSongsMenuDialog createMenuDialog() {
		RecordedSongsMenuDialog dialog = new RecordedSongsMenuDialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and on every return to the activity, so the delete-all button and
		// empty label follow the current list size.
		if (songs.size() == 0) {
			btnDeleteAll.setVisibility(View.GONE);
			lblNoSongs.setVisibility(View.VISIBLE);
		}
		else {
			btnDeleteAll.setVisibility(View.VISIBLE);
			lblNoSongs.setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDeleteAll: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name)
						.setMessage(R.string.delete_all_record_songs_confirm);
	
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Failures on single files are swallowed; the list and views are
								// emptied afterwards either way.
								for (Song song :songs) {
									try {
										File file = new File(song.karaoke_file);
										file.delete();
									}
									catch (Exception e) {
										// do nothing
									}
								}
								
								songs.clear();
								adapter.notifyDataSetChanged();
								lblNoSongs.setVisibility(View.VISIBLE);
								btnDeleteAll.setVisibility(View.GONE);
								
								dialog.dismiss();
							}
						});
	
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
	
				builder.create().show();
			}
			break;
			
			case R.id.menuViewLyric: {
				Intent intent = new Intent(this, ViewLyricActivity.class);
				// Both extras come from the catalogue fields copied in onCreate, not from the
				// recording file.
				intent.putExtra("extra_lyric_file", songs.get(selectedSongPosition).lyric_file);
				intent.putExtra("extra_is_local", songs.get(selectedSongPosition).is_local);
				startActivity(intent);

				menuDialog.dismiss();
			}
			break;
			
			case R.id.menuDelete: {
				// The song is kept before removal so its recording path is still at hand once the
				// row is gone.
				Song song = songs.get(selectedSongPosition);
				songs.remove(selectedSongPosition);
				adapter.notifyDataSetChanged();
				
				try {
					File file = new File(song.karaoke_file);
					file.delete();
				}
				catch (Exception e) {
					
				}

				if (songs.size() == 0) {
					lblNoSongs.setVisibility(View.VISIBLE);
				}
				else {
					lblNoSongs.setVisibility(View.GONE);
				}

				menuDialog.dismiss();
			}
			break;
			
			case R.id.menuListen: {
				// Clearing first makes the chosen recording the queue's only and head entry, the
				// position the popup adapter treats as now playing.
				SongQueue.getInstance().clear();		
				SongQueue.getInstance().offer(songs.get(selectedSongPosition));

				Intent intent = new Intent(this, SingKaraokeActivity.class);
				startActivity(intent);

				menuDialog.dismiss();
			}
			break;
			
			case R.id.menuAddSongToFavorite: {			
				Song song = songs.get(selectedSongPosition);
				// The list holds copies, so the catalogue entry is looked up by number and the
				// flag is set and saved through Songs.update on that shared song; update's result
				// picks the toast, and a number no longer in the catalogue gives the error toast.
				Song s = Songs.getInstance().find(song.number);
				if (s != null) {
					s.is_favorite = true;
					boolean ok = Songs.update(s);
					
					if (ok) {
						Toast.makeText(this, R.string.add_favorite_success, Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(this, R.string.action_error, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.action_error, Toast.LENGTH_LONG).show();
				}

				menuDialog.dismiss();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The list position is used as is, since the adapter maps positions straight to songs
		// indexes.
		selectedSongPosition = position;
		menuDialog.show();
	}

	/**
	 * Reads the activity's songs list directly, so each notifyDataSetChanged after a change to
	 * that list redraws the rows from it.
	 */
	public class RecordedSongsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int index) {
			return songs.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(BrideZoApplication.getAppContext());
				v = inflater.inflate(R.layout.list_item_song, null);
			}

			TextView lblNumber = (TextView) v.findViewById(R.id.lblNumber);
			TextView lblName = (TextView) v.findViewById(R.id.lblName);
			TextView lblShortLyric = (TextView) v.findViewById(R.id.lblShortLyric);
			TextView lblAuthor = (TextView) v.findViewById(R.id.lblAuthor);
			ImageView imgType = (ImageView)v.findViewById(R.id.imgType);
			ImageView imgPricing = (ImageView)v.findViewById(R.id.imgPricing);
			
			Song song = songs.get(position);

			if (song != null) {
				lblNumber.setText(song.number);
				lblName.setText(song.title);
				lblShortLyric.setText(song.short_lyric);
				lblAuthor.setText(song.music_by);
				
				// Both branches set an icon, so a recycled row never shows the previous song's
				// price.
				if (song.is_free) {
					imgPricing.setImageResource(R.drawable.ic_free);
				}
				else {
					imgPricing.setImageResource(R.drawable.ic_paid);
				}
				
				// "mp3" and, as in the popup adapters, "vocal" show the mp3 icon; other values
				// clear the icon, so a recycled row keeps no stale one.
				if ("mp3".equals(song.karaoke_type) || "vocal".equals(song.karaoke_type)) {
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
			}

			return v;
		}
	}
}
