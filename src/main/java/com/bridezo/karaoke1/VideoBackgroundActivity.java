/*
 * Lists the server's video backgrounds and lets a row's menu act according to that row's state.
 * LoadTask fetches the list off the main thread. The adapter works out each row's state again from
 * the file system and the active-video preference every time it draws. onItemClick records the row
 * and its state so the menu's button handler can act on them. DownloadTask streams the video to
 * the path getPath derives; activating and deactivating only write preferences.
 */
package com.bridezo.karaoke1;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.api.API;
import com.bridezo.common.Constants;
import com.bridezo.common.Utils;
import com.bridezo.dto.VideoBackground;
import com.bridezo.karaoke.dialog.VideoBgMenuDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Video backgrounds offered by the server. A row's menu downloads the video into the
 * VideoBackgrounds folder, activates it (its file path is stored in
 * PREFERENCE_ACTIVE_VIDEO_BACKGROUND, which SingKaraokeActivity plays) or deactivates it.
 */
public class VideoBackgroundActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Starts empty so the adapter can count rows before LoadTask finishes; it is then replaced
	 * whole by the task's result.
	 */
	private List<VideoBackground> videoBackgrounds = new ArrayList<VideoBackground>();
	private VideoBgAdapter adapter;
	private VideoBgMenuDialog menuDialog;
	/**
	 * Set by onItemClick and read by onClick; the state is captured when the menu opens, so
	 * onClick acts on what the menu showed.
	 */
	private VideoBackground selected;
	private int selectedType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_background);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new VideoBgAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		menuDialog = new VideoBgMenuDialog(this);
		menuDialog.setCanceledOnTouchOutside(true);
		new LoadTask().execute();
	}

	/**
	 * The local name is the last segment of the video address, e.g. an address ending in
	 * /bg/beach.mp4 maps to beach.mp4 in the VideoBackgrounds folder; two addresses with the same
	 * last segment share one file.
	 */
	private String getPath(VideoBackground videoBackground) {
		String name = videoBackground.video_file.substring(videoBackground.video_file.lastIndexOf('/') + 1);
		return new File(VideoBackgrounds.getInstance().getDir(), name).getAbsolutePath();
	}

	/**
	 * A missing file is not downloaded whatever the preference holds; an existing file is
	 * activated only when its full path equals the stored preference exactly.
	 */
	private int getType(VideoBackground videoBackground) {
		String path = getPath(videoBackground);
		if (!VideoBackgrounds.getInstance().existsVideo(path)) {
			return VideoBgMenuDialog.TYPE_NOT_DOWNLOADED;
		}
		return path.equals(Utils.getStringPreference(this, Constants.PREFERENCE_ACTIVE_VIDEO_BACKGROUND))
				? VideoBgMenuDialog.TYPE_ACTIVATED : VideoBgMenuDialog.TYPE_DOWNLOADED;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selected = videoBackgrounds.get(position);
		selectedType = getType(selected);
		menuDialog.show(selectedType);
	}

	@Override
	public void onClick(View v) {
		menuDialog.dismiss();
		switch (selectedType) {
		case VideoBgMenuDialog.TYPE_NOT_DOWNLOADED:
			new DownloadTask().execute(selected);
			break;
		case VideoBgMenuDialog.TYPE_DOWNLOADED:
			// Stores the path built by getPath, since that is the string getType compares against.
			Utils.saveStringPreference(this, Constants.PREFERENCE_ACTIVE_VIDEO_BACKGROUND, getPath(selected));
			Utils.saveStringPreference(this, Constants.PREFERENCE_ACTIVE_VIDEO_BACKGROUND_NAME, selected.title);
			break;
		case VideoBgMenuDialog.TYPE_ACTIVATED:
			// Empty strings match no absolute path, so every existing file falls back to
			// downloaded.
			Utils.saveStringPreference(this, Constants.PREFERENCE_ACTIVE_VIDEO_BACKGROUND, "");
			Utils.saveStringPreference(this, Constants.PREFERENCE_ACTIVE_VIDEO_BACKGROUND_NAME, "");
			break;
		}
		adapter.notifyDataSetChanged();
	}

	private class VideoBgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoBackgrounds.size();
		}

		@Override
		public Object getItem(int position) {
			return videoBackgrounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(VideoBackgroundActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			VideoBackground videoBackground = videoBackgrounds.get(position);
			// The state is worked out again on each draw, so it is never cached in the list.
			int type = getType(videoBackground);
			((TextView) view.findViewById(android.R.id.text1)).setText(videoBackground.title);
			((TextView) view.findViewById(android.R.id.text2)).setText(type == VideoBgMenuDialog.TYPE_ACTIVATED ? R.string.video_activated
					: (type == VideoBgMenuDialog.TYPE_DOWNLOADED ? R.string.video_downloaded : R.string.video_not_downloaded));
			return view;
		}
	}

	public class LoadTask extends AsyncTask<Void, Void, List<VideoBackground>> {

		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideoBackgroundActivity.this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected List<VideoBackground> doInBackground(Void... params) {
			return API.getVideoBackgrounds();
		}

		protected void onPostExecute(List<VideoBackground> result) {
			progressDialog.dismiss();
			videoBackgrounds = result;
			adapter.notifyDataSetChanged();
			// An empty list is taken as a failed connection.
			if (result.isEmpty()) {
				Toast.makeText(VideoBackgroundActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class DownloadTask extends AsyncTask<VideoBackground, Void, Boolean> {

		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideoBackgroundActivity.this);
			progressDialog.setMessage(getString(R.string.downloading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Boolean doInBackground(VideoBackground... params) {
			// Writes straight to the path getType checks, so the file counts as downloaded from
			// the first byte.
			File file = new File(getPath(params[0]));
			try {
				InputStream is = new URL(params[0].video_file).openStream();
				FileOutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
				return true;
			} catch (Exception e) {
				// a partial file would count as downloaded
				file.delete();
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Redraws so a finished download shows as downloaded; a failed one was deleted and
			// stays not downloaded.
			adapter.notifyDataSetChanged();
			if (!result) {
				Toast.makeText(VideoBackgroundActivity.this, R.string.action_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
