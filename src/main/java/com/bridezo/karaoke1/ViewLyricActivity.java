package com.bridezo.karaoke1;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.api.API;
import com.bridezo.common.Utils;
import com.bridezo.dto.Song;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Shows a song's lyric as plain lines: online lyrics come from the server, a local song's from the
 * local LYRIC data. Callers that pass no number give it through the lyric file name
 * ("123456.txt").
 */
public class ViewLyricActivity extends BaseActivity {

	private TextView lblLyric;
	private String lyricFile;
	private String number;
	private boolean isLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_lyric);
		lyricFile = getIntent().getStringExtra("extra_lyric_file");
		number = getIntent().getStringExtra("extra_number");
		isLocal = getIntent().getBooleanExtra("extra_is_local", false);
		// null becomes "" so the number derivation below cannot throw.
		if (lyricFile == null) {
			lyricFile = "";
		}
		if (number == null) {
			// Everything from the first dot of the file name is dropped, e.g. "lyrics/123456.txt"
			// gives "123456" and "12.3.txt" gives "12".
			number = lyricFile.substring(lyricFile.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
		}
		// An unknown number leaves the title as the number alone.
		Song song = Songs.getInstance().find(number);
		((TextView) findViewById(R.id.lblTitle)).setText(song != null ? number + " - " + song.title : number);
		lblLyric = (TextView) findViewById(R.id.lblLyric);
		new LyricTask().execute();
	}

	public class LyricTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ViewLyricActivity.this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected String doInBackground(Void... params) {
			String lyric = "";
			if (!isLocal) {
				lyric = API.getLyrics(lyricFile);
			} else {
				// decoded into its own cache files so the sing screen's "_current" files stay
				String prefix = getCacheDir().getAbsolutePath() + "/lyric";
				// When this fails, lyric stays "" and onPostExecute shows the error toast.
				if (LocalDataManager.getInstance().copyAndDecode(prefix, number)) {
					try {
						// The "UTF-16" charset takes its byte order from a BOM and reads
						// big-endian when there is none.
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(prefix + "_current.txt"), "UTF-16"));
						StringBuilder text = new StringBuilder();
						String line;
						// readLine strips line endings, so "\n" is added back after each line.
						while ((line = br.readLine()) != null) {
							text.append(line).append('\n');
						}
						br.close();
						lyric = text.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// drop the "[ms]" timing marks that KaraokeTextAdapter reads
			return lyric.replaceAll("\\[\\d*\\]", "");
		}

		protected void onPostExecute(String lyric) {
			progressDialog.dismiss();
			// Blank text still replaces the label after the toast.
			if (Utils.isNullOrWhiteSpace(lyric)) {
				Toast.makeText(ViewLyricActivity.this, R.string.action_error, Toast.LENGTH_LONG).show();
			}
			lblLyric.setText(lyric);
		}
	}
}
