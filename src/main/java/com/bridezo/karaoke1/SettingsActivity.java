/*
 * Shows the app's settings as a list built from the parallel arrays in Settings, and edits the
 * values stored in Configs. A tap on a row is matched by its Settings.ids entry to one of several
 * actions: a single-choice dialog, a toast, a share chooser or another activity. Each dialog
 * writes the chosen key with Configs.update and then redraws the list, so getView shows the new
 * value. Language changes also rewrite the resource locale in place. Every exit path starts
 * SingKaraokeActivity with the fromSingKaraoke flag and finishes this screen, and CSV export runs
 * in ExportCSVTask behind a blocking progress dialog.
 */
package com.bridezo.karaoke1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.common.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingsActivity extends BaseActivity implements AmbilWarnaDialog.OnAmbilWarnaListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView lblTitle;
	/**
	 * Kept as a field so the dialog callbacks in onItemClick can call notifyDataSetChanged after
	 * each write to Configs.
	 */
	private SettingsAdapter adapter;
	/**
	 * Read once from the launching intent and later sent back as "sing_local_karaoke" on every
	 * return to SingKaraokeActivity. It is also passed to the song reload after a storage change.
	 */
	private boolean fromSingKaraoke;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate and setContentView, so the inflated layout
		// and every string looked up afterwards use the stored language. A null or empty setting
		// falls back to Vietnamese ("vi").
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String language = Configs.getInstance().get("language");
		if (Utils.isNullOrEmpty(language)) {
			language = "vi";
		}
		conf.locale = new Locale(language);
		res.updateConfiguration(conf, dm);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// With no extras at all, or no "from_sing_karaoke" key, the flag is false.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	fromSingKaraoke = extras.getBoolean("from_sing_karaoke", false);
        } else {
        	fromSingKaraoke = false;
        }
		final TextView lblBack = (TextView) this.findViewById(R.id.lblBack);
		ImageView imgKaraoke = (ImageView) this.findViewById(R.id.imgKaraoke);
		final ImageButton btnBackToKaraoke = (ImageButton) this.findViewById(R.id.btnBack);
		// The header's karaoke image is hidden and the back button is shown in its place.
		imgKaraoke.setVisibility(View.GONE);
		btnBackToKaraoke.setVisibility(View.VISIBLE);
		// The back button, the back label and onBackPressed all do the same thing. They show a
		// toast, start SingKaraokeActivity with the flag and finish this activity; the two click
		// handlers also tint the back label first.
		btnBackToKaraoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lblBack.setTextColor(getResources().getColor(R.color.cloud));
				Toast.makeText(getApplicationContext(), R.string.setting_process, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SettingsActivity.this, SingKaraokeActivity.class);
				intent.putExtra("sing_local_karaoke", fromSingKaraoke);
				startActivity(intent);
			    finish();
			}
		});
		lblBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.setting_process, Toast.LENGTH_SHORT).show();
				lblBack.setTextColor(getResources().getColor(R.color.cloud));
				Intent intent = new Intent(SettingsActivity.this, SingKaraokeActivity.class);
				intent.putExtra("sing_local_karaoke", fromSingKaraoke);
				startActivity(intent);
				finish();
			}
		});
		
		// The adapter reads everything from Settings and Configs itself, and row taps go to this
		// activity's onItemClick.
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SettingsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The title is kept in a field so it can be set again after a locale change without
		// recreating the activity.
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.settings);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SettingsActivity.this, SingKaraokeActivity.class);
		Toast.makeText(getApplicationContext(), R.string.setting_process, Toast.LENGTH_SHORT).show();
		intent.putExtra("sing_local_karaoke", fromSingKaraoke);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
	}

	@Override
	public void onOk(AmbilWarnaDialog dialog, int color) {
	}

	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
		// Every id check below runs in turn, and only branches whose string equals the tapped
		// row's id act. In the single-choice dialogs, the checked item is the index of the stored
		// value in key. indexOf gives -1 when the value is not among the keys, and that leaves no
		// item checked.
		if (Settings.ids[position].equals("language")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			final String[] data = { getString(R.string.vietnamese), getString(R.string.english) };
			final String[] key = { "vi", "en" };
			builder.setTitle(R.string.settings_language)
				   .setSingleChoiceItems(data, Arrays.asList(key).indexOf(Configs.getInstance().get("language")), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		
				    		Resources res = getResources();
				    		DisplayMetrics dm = res.getDisplayMetrics();
				    		Configuration conf = res.getConfiguration();
				    		// The choice is compared with the language the resources currently
				    		// use, not the stored one, so picking the active language only closes
				    		// the dialog.
				    		String currentLanguage = res.getConfiguration().locale.getLanguage();
				    		if (!key[which].equals(currentLanguage)) {
					    		Configs.update("language", key[which]);
					    		Configs.getInstance().getAll();
					    		conf.locale = new Locale(key[which]);
					    		// updateConfiguration affects strings fetched from now on.
					    		// Redrawing the adapter and resetting the title pull the new texts
					    		// into this screen while it stays open.
					    		res.updateConfiguration(conf, dm);
					    		adapter.notifyDataSetChanged();
					    		lblTitle.setText(R.string.settings);
				    		}
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		} 
		if (Settings.ids[position].equals("karaoke_background")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			final String[] data = { getString(R.string.photo), getString(R.string.video), getString(R.string.my_photo) };
			// Keys are the item positions as strings. Choosing the third entry stores "2"; getView
			// then reads getInt as 2, which is neither 0 nor 1, so the row shows the my-photo
			// text.
			final String[] key = { "0", "1", "2" };
			builder.setTitle(R.string.settings_karaoke_backgound)
				   .setSingleChoiceItems(data, Arrays.asList(key).indexOf(Configs.getInstance().get("karaoke_background")), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		Configs.update("karaoke_background", key[which]);
				    		Configs.getInstance().getAll();
				    		adapter.notifyDataSetChanged();
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		}
		if (Settings.ids[position].equals("video_background")) {
			Intent intent = new Intent(SettingsActivity.this, VideoBackgroundActivity.class);
			startActivity(intent);
		}
		if (Settings.ids[position].equals("local_karaoke")) {
			// Each storage root gets a trailing slash, so a root R is offered and stored as "R/".
			// The stored path is matched against these strings, so it is preselected only when it
			// was saved in that form.
			List<String> externalLocations = ExternalStorage.getAllStorageLocations();
			final String[] data = new String[externalLocations.size()];
			final String currentLocalKaraoke = Configs.getInstance().get("local_karaoke");
			for (int i=0; i<data.length; i++) {
				data[i] = externalLocations.get(i) + "/";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setTitle(getString(R.string.sdcard))
				   .setSingleChoiceItems(data, Arrays.asList(data).indexOf(currentLocalKaraoke), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		// Nothing is reloaded when the same location is picked again.
				    		if (!data[which].equals(currentLocalKaraoke)) {
				    			Configs.update("local_karaoke", data[which]);
				    			Configs.getInstance().getAll();
				    			// A new location changes where content is read from. The song list
				    			// is therefore rebuilt with fromSingKaraoke, and the video and
				    			// photo background directories are fetched again.
				    			Songs.getInstance().getAllSong(fromSingKaraoke);
				    			Log.d("LOCAL_KARAOKE", Configs.getInstance().get("local_karaoke"));
				    			adapter.notifyDataSetChanged();
				    			VideoBackgrounds.getInstance().getDir();
				    			PhotoBackgrounds.getInstance().getDir();
				    		}
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		}
		if (Settings.ids[position].equals("scoring")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			final String[] data = { getString(R.string.on), getString(R.string.off) };
			// Index 0 is "on" and maps to "1", matching getView, which shows on only for a stored
			// 1. The same on/off pattern is used for random song, welcome message and singer
			// voice.
			final String[] key = { "1", "0" };
			builder.setTitle(R.string.settings_scoring)
				   .setSingleChoiceItems(data, Arrays.asList(key).indexOf(Configs.getInstance().get("scoring")), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		Configs.update("scoring", key[which]);
				    		Configs.getInstance().getAll();
				    		adapter.notifyDataSetChanged();
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		}
		if (Settings.ids[position].equals("random_song")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			final String[] data = { getString(R.string.on), getString(R.string.off) };
			final String[] key = { "1", "0" };
			builder.setTitle(R.string.settings_random_song)
				   .setSingleChoiceItems(data, Arrays.asList(key).indexOf(Configs.getInstance().get("random_song")), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		Configs.update("random_song", key[which]);
				    		Configs.getInstance().getAll();
				    		adapter.notifyDataSetChanged();
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		}
		if (Settings.ids[position].equals("welcome_message")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			final String[] data = { getString(R.string.on), getString(R.string.off) };
			final String[] key = { "1", "0" };
			builder.setTitle(R.string.settings_welcome_message)
				   .setSingleChoiceItems(data, Arrays.asList(key).indexOf(Configs.getInstance().get("welcome_message")), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		Configs.update("welcome_message", key[which]);
				    		Configs.getInstance().getAll();
				    		adapter.notifyDataSetChanged();
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		}
		if (Settings.ids[position].equals("karaoke_text_color")) {
			Intent intent = new Intent(SettingsActivity.this, KaraokeTextColorActivity.class);
			startActivity(intent);
		}
		if (Settings.ids[position].equals("reset_to_default")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setTitle(R.string.settings_reset_to_default)
			   .setMessage(R.string.settings_reset_to_default_confirm);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {     
				public void onClick(DialogInterface dialog, int id) {
					// After Configs.reset, the locale is taken from the restored language setting
					// and applied the same way as a language change. The list and title are then
					// refreshed so the screen shows the defaults in that language.
					Configs.reset();
					Resources res = getResources();
		    		DisplayMetrics dm = res.getDisplayMetrics();
		    		Configuration conf = res.getConfiguration();
		    		String currentLanguage = Configs.getInstance().get("language");
		    		conf.locale = new Locale(currentLanguage);
		    		res.updateConfiguration(conf, dm);
		    		adapter.notifyDataSetChanged();
		    		lblTitle.setText(R.string.settings);
		    		dialog.dismiss(); 
		    	}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		if (Settings.ids[position].equals("about_device")) {
			Intent intent = new Intent(SettingsActivity.this, DeviceInfoActivity.class);
			startActivity(intent);
		}
		if (Settings.ids[position].equals("payment_info")) {
			Toast.makeText(this, R.string.function_update, Toast.LENGTH_LONG).show();
		}
		if (Settings.ids[position].equals("singer_voice")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			final String[] data = { getString(R.string.on), getString(R.string.off) };
			final String[] key = { "1", "0" };
			builder.setTitle(R.string.settings_singer_voice)
				   .setSingleChoiceItems(data, Arrays.asList(key).indexOf(Configs.getInstance().get("singer_voice")), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		Configs.update("singer_voice", key[which]);
				    		Configs.getInstance().getAll();
				    		adapter.notifyDataSetChanged();
				        	dialog.dismiss();
				    	}
				    });
			builder.create().show();
		}
		if (Settings.ids[position].equals("recording")) {
			Toast.makeText(this, R.string.function_update, Toast.LENGTH_LONG).show();
		}
		if (Settings.ids[position].equals("share_facebook")) {
			// Offers a plain-text store link through the system chooser, so any app that accepts
			// text can share it.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.bridezo.karaoke");
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_width)));
		}
		if (Settings.ids[position].equals("feedback")) {
			Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
			startActivity(intent);
		}
		if (Settings.ids[position].equals("export_xls")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			// The chosen index (0 all, 1 MP3 & MIDI, 2 MTV) becomes the task's only parameter. The
			// choice dialog is dismissed before the task starts, so only the progress dialog stays
			// on screen.
			final String[] data = { getString(R.string.all), "MP3 & MIDI", "MTV" };
			builder.setTitle(R.string.export_xls)
				   .setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        	new ExportCSVTask().execute(which);
				    	}
				    });
			builder.create().show();
		}
	}
	
	/**
	 * The class is static, so it holds no reference to the activity and takes the application
	 * context for inflating and for strings. One position indexes Settings.ids, iconResIds and
	 * nameResIds together, so those arrays must line up and be at least as long as ids.
	 */
	private static class SettingsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return Settings.ids.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// No item objects are exposed, so the position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(BrideZoApplication.getAppContext());
			View view = inflater.inflate(R.layout.list_item_settings, null);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			TextView lblName = (TextView) view.findViewById(R.id.lblName);
			TextView lblValue = (TextView) view.findViewById(R.id.lblValue);
			imgIcon.setImageResource(Settings.iconResIds[position]);
			lblName.setText(Settings.nameResIds[position]);
			Context context = BrideZoApplication.getAppContext();
			String on = context.getString(R.string.on);
			String off = context.getString(R.string.off);
			String photo = context.getString(R.string.photo);
			String video = context.getString(R.string.video);
			String myPhoto = context.getString(R.string.my_photo);
			// The value column is chosen by the row's name resource rather than by its id. Rows
			// not listed here keep lblValue as inflated.
			switch (Settings.nameResIds[position]) {
			case R.string.sdcard:
				lblValue.setText(Configs.getInstance().get("local_karaoke"));
				break;
			case R.string.settings_language:
				// Codes other than vi, en or cn leave the value text empty.
				String code = Configs.getInstance().get("language");
				String language = "";
				if (code.equalsIgnoreCase("vi")) {
					language =  context.getString(R.string.vietnamese);
				}
				if (code.equalsIgnoreCase("en")) {
					language =  context.getString(R.string.english);
				}
				if (code.equalsIgnoreCase("cn")) {
					language =  context.getString(R.string.chinese);
				}
				lblValue.setText(language);
				break;
			case R.string.settings_random_song:
				// Each flag is read with 0 as the fallback, so a stored 1 shows on and anything
				// else shows off.
				int random_song = Configs.getInstance().getInt("random_song", 0);
				lblValue.setText(random_song == 1 ? on : off);
				break;
			case R.string.settings_karaoke_backgound:
				// 0 shows photo, 1 shows video, and any other number shows my photo.
				int type = Configs.getInstance().getInt("karaoke_background", 0);
				lblValue.setText(type == 0 ? photo : (type == 1 ? video : myPhoto));
				break;
			case R.string.settings_scoring:
				int scoring = Configs.getInstance().getInt("scoring", 0);
				lblValue.setText(scoring == 1 ? on : off);
				break;
			case R.string.settings_singer_voice:
				int singerVoice = Configs.getInstance().getInt("singer_voice", 0);
				lblValue.setText(singerVoice == 1 ? on : off);
				break;
			case R.string.settings_recording:
				int recording = Configs.getInstance().getInt("recording", 0);
				lblValue.setText(recording == 1 ? on : off);
				break;
			default:
				break;
			}
			return view;
		}
	}
	
	/**
	 * This is an inner class, so its callbacks can build dialogs on the activity. As AsyncTask
	 * defines, onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a
	 * worker thread.
	 */
	public class ExportCSVTask extends AsyncTask<Integer, Void, String> {
	    
		private ProgressDialog progressDialog = null;

	    protected void onPreExecute() {
	    	// The dialog cannot be dismissed by back or by an outside touch, so the screen stays
	    	// blocked until onPostExecute closes it.
	    	progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage(getString(R.string.processing));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
	    }
	    
	    protected String doInBackground(Integer... params) {
			// params[0] is the export-type index from the dialog. The returned string is shown as
			// the save location, and null is treated as failure in onPostExecute.
			return Songs.getInstance().exportCSV(params[0]);
	    }

	    protected void onPostExecute(String result) {
	    	// The progress dialog is closed first in both outcomes so the result dialog is not
	    	// hidden behind it.
	    	progressDialog.dismiss();
	    	// A null result shows the export error message; otherwise the returned path is
	    	// appended to the saved-at text.
	    	if (result == null) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
	    		builder.setMessage(R.string.export_xls_error);
	    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog,int which) {
	                    dialog.dismiss();
	    			}
	    		});
	    		builder.create().show();
	    	} else {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
	    		String message = getString(R.string.saved_at) + " " + result;
	    		builder.setMessage(message);
	    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog,int which) {
	                    dialog.dismiss();
	    			}
	    		});
	    		builder.create().show();
	    	}
	    }
	}
}
