/*
 * Song search screen: a text box, three spinners (sort, language, genre) and four filter tabs
 * (all, free, favorite, new) each rewrite a set of criteria fields and then call filter().
 * filter() reruns Songs.getInstance().filter with all of the criteria and refreshes the list and
 * its empty label. The screen's locale is taken from the stored language setting before the layout
 * inflates. Tapping a row remembers its position and opens one of two menu dialogs. The menu
 * actions in onClick read that position back from the Songs results and then clear it.
 */
package com.bridezo.karaoke1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.common.Utils;
import com.bridezo.dto.Song;
import com.bridezo.karaoke.dialog.FavoriteSongsMenuDialog;
import com.bridezo.karaoke.dialog.SongsMenuDialog;

import java.util.Locale;

/**
 * Acts as its own listener for text edits, row taps and clicks; onClick has cases both for the
 * filter tabs wired in onCreate and for the menu item ids menuViewLyric, menuDelete and
 * menuAddSongToFavorite.
 */
public class SearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Intent extra key whose int value picks the tab that is active when the screen opens; a
	 * missing extra, ALL_SONGS or any other value leaves every tab flag null.
	 */
	public static final String EXTRA_SONG_LIST = "extra_song_list";
	
	public static final int ALL_SONGS = 2;
	public static final int FREE_SONGS = 1;
	public static final int FAVORITE_SONGS = 3;
	
	// controls
	private EditText txtSearch;
	private Spinner spnGenre;
	private Spinner spnLanguage;
	private Spinner spnSort;
	private RelativeLayout filterAll, filterFree, filterFavorite, filterNew;
	private ListView listView;
	private SongsAdapter adapter;
	private TextView lblNoSongs;
	
	private SongsMenuDialog songsMenuDialog;
	private FavoriteSongsMenuDialog favoriteSongsMenuDialog;
	
	/**
	 * Row index of the last tapped song, or -1 when none is selected; onClick sets it back to -1
	 * after every click, whether a menu item or a tab.
	 */
	private int selectedSongPosition;
	
	// filter params for searching songs
	private String number = null;
	private String title = null;
	private String language = null;
	private String singer = null;
	private String genre = null;
	private String music_by = null;
		
	/**
	 * Tri-state flags: true restricts the search to that group and null leaves the group out; the
	 * tab handlers and the intent extra set at most one of the three to true and never use false.
	 */
	private Boolean is_filter_free = null;
	private Boolean is_filter_favorite = null;
	private Boolean is_filter_new = null; 
	
	/**
	 * Stays false while position 0 of the sort spinner is selected; any other position sorts by
	 * title.
	 */
	private boolean sortByTitle = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the stored language code, falls back to "vi" when it is unset or empty, and
		// applies it to the app resources.
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String l = Configs.getInstance().get(Settings.LANGUAGE);
		if (Utils.isNullOrEmpty(l)) {
			l = "vi";
		}
		
		// The locale is set before super.onCreate so the layout inflates in the chosen language.
		conf.locale = new Locale(l);
		res.updateConfiguration(conf, dm);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		// -1 marks that no row is selected until onItemClick runs.
		selectedSongPosition = -1;
		
		filterAll = (RelativeLayout)findViewById(R.id.filterAll);
		filterFree = (RelativeLayout)findViewById(R.id.filterFree);
		filterFavorite = (RelativeLayout)findViewById(R.id.filterFavorite);
		filterNew = (RelativeLayout)findViewById(R.id.filterNew);
		filterAll.setOnClickListener(this);
		filterFree.setOnClickListener(this);
		filterFavorite.setOnClickListener(this);
		filterNew.setOnClickListener(this);
		
		lblNoSongs = (TextView)findViewById(R.id.lblNoSongs);
		
		spnSort = (Spinner)findViewById(R.id.spnSort);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
		        R.layout.filter_spinner_item, getResources().getStringArray(R.array.sort_array));
		// Specify the layout to use when the list of choices appears
		sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spnSort.setAdapter(sortAdapter);	
		// Position 0 clears sortByTitle and every other entry sets it, so the sort_array resource
		// must keep its default entry first; each change refilters at once, and spinners can also
		// report their initial selection when first laid out.
		spnSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {				
				if (position == 0) {
					sortByTitle = false;
				} else {
					sortByTitle = true;
				}
				
				filter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spnLanguage = (Spinner)findViewById(R.id.spnLanguage);
		
		// the first entry means no language filter
		final String[] languages = new String[] { null, "vi", "en", "cn" };
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this,
		        R.layout.filter_spinner_item, getResources().getStringArray(R.array.language_array));
		// Specify the layout to use when the list of choices appears
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spnLanguage.setAdapter(languageAdapter);	
		spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner position indexes languages directly, so language_array must list its
				// labels in the same order and have no more than four of them.
				language = languages[position];
				filter();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spnGenre = (Spinner)findViewById(R.id.spnGenre);
		
		// genre_value_array is indexed by the position in genre_array, so the two resources must
		// be parallel: value i is what gets passed as genre for label i.
		final String[] genreArray = getResources().getStringArray(R.array.genre_array);
		final String[] genreValues = getResources().getStringArray(R.array.genre_value_array);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> genreAdapter = new ArrayAdapter<String>(this,
		        R.layout.filter_spinner_item, genreArray);
		// Specify the layout to use when the list of choices appears
		genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spnGenre.setAdapter(genreAdapter);	
		spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				genre = genreValues[position];
				filter();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Only FREE_SONGS and FAVORITE_SONGS change state here; ALL_SONGS falls through with all
		// flags null and the tab backgrounds left as laid out.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			int songList = b.getInt(EXTRA_SONG_LIST, ALL_SONGS);
			switch (songList) {
			case FREE_SONGS:
				is_filter_free = true;
				filterAll.setBackgroundResource(R.color.filter_bg);
				filterFree.setBackgroundResource(R.color.filter_item_selected);
				filterFavorite.setBackgroundResource(R.color.filter_bg);
				filterNew.setBackgroundResource(R.color.filter_bg);
				break;
			case FAVORITE_SONGS:
				is_filter_favorite = true;
				filterAll.setBackgroundResource(R.color.filter_bg);
				filterFree.setBackgroundResource(R.color.filter_bg);
				filterFavorite.setBackgroundResource(R.color.filter_item_selected);
				filterNew.setBackgroundResource(R.color.filter_bg);
				break;
			}
		}
		
		listView = (ListView)findViewById(R.id.listView);		
		adapter = new SongsAdapter();
		listView.setAdapter(adapter);		
		
		listView.setOnItemClickListener(this);
		
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(this);
		
		// Both dialogs are built once and reused for every row tap.
		songsMenuDialog = createSongsMenuDialog();
		favoriteSongsMenuDialog = createFavoriteSongsMenuDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refilters each time the screen returns to the foreground, so changes made on other
		// screens show up in the list.
		filter();
	}
	
	@Override
	public void onBackPressed() {
		// Asks for confirmation before leaving: yes dismisses the dialog and finishes the
		// activity, no only cancels the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name).setMessage(R.string.exit_confirm);		
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SearchActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All text-derived criteria are cleared first, so switching from a number to words, or
		// back, never leaves the old criterion in place; an empty box searches with neither.
		number = null;
		title = null;
		singer = null;
		music_by = null;
		
		if (s != null && s.length() > 0) {
			String text = s.toString();
			// if text is number, search by number
			if (Utils.isSongNumber(text)) {
				number = text;
			} else {
				title = Utils.convertToSearchText(text);
			}
		}

		// Runs on every keystroke, deletions included.
		filter();
	}
	
	private SongsMenuDialog createSongsMenuDialog() {
		SongsMenuDialog dialog = new SongsMenuDialog(this);
		dialog.setCancelable(true);	// allow the dialog is cancelable
		dialog.setCanceledOnTouchOutside(true);	// dialog is hidden when touched outside
		return dialog;
	}
	
	private FavoriteSongsMenuDialog createFavoriteSongsMenuDialog() {
		FavoriteSongsMenuDialog dialog = new FavoriteSongsMenuDialog(this);
		dialog.setCancelable(true);	// allow the dialog is cancelable
		dialog.setCanceledOnTouchOutside(true);	// dialog is hidden when touched outside
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The favorite menu is used only while the favorite tab is active, because its delete
		// action removes the song from favorites and refreshes that tab.
		selectedSongPosition = position;
		
		if (is_filter_favorite != null && is_filter_favorite == true) {
			favoriteSongsMenuDialog.show();
		} else {
			songsMenuDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The menu cases look up selectedSongPosition in Songs.getInstance(), so they depend on
		// the filtered results not having changed since the row was tapped.
		Song song = null;
		switch (v.getId()) {
		case R.id.menuViewLyric:
			Intent intent = new Intent(SearchActivity.this, ViewLyricActivity.class);
			// The same song is fetched for each of the number, lyric file and local flag extras;
			// both dialogs are dismissed afterwards because either one may be showing.
			intent.putExtra("extra_number", Songs.getInstance().getSong(selectedSongPosition).number);
			intent.putExtra("extra_lyric_file", Songs.getInstance().getSong(selectedSongPosition).lyric_file);
			intent.putExtra("extra_is_local", Songs.getInstance().getSong(selectedSongPosition).is_local);
			startActivity(intent);

			songsMenuDialog.dismiss();
			favoriteSongsMenuDialog.dismiss();
			break;
		case R.id.menuDelete:
			// Clears the favorite mark and saves it, then reruns the favorite tab so the row drops
			// out of the list.
			song = Songs.getInstance().getSong(selectedSongPosition);
			if (song != null) {
				song.is_favorite = false;
			}
			Songs.update(song);
			filterFavorite();
			favoriteSongsMenuDialog.dismiss();
			break;
		case R.id.filterAll:
			is_filter_free = null;
			is_filter_favorite = null;
			is_filter_new = null;
			filterAll.setBackgroundResource(R.color.filter_item_selected);
			filterFree.setBackgroundResource(R.color.filter_bg);
			filterFavorite.setBackgroundResource(R.color.filter_bg);
			filterNew.setBackgroundResource(R.color.filter_bg);
			filter();
			break;
		case R.id.filterFree:
			is_filter_free = true;
			is_filter_favorite = null;
			is_filter_new = null;
			filterAll.setBackgroundResource(R.color.filter_bg);
			filterFree.setBackgroundResource(R.color.filter_item_selected);
			filterFavorite.setBackgroundResource(R.color.filter_bg);
			filterNew.setBackgroundResource(R.color.filter_bg);
			filter();
			break;
		case R.id.filterFavorite:
			filterFavorite();
			break;
		case R.id.filterNew:
			is_filter_free = null;
			is_filter_favorite = null;
			is_filter_new = true;
			filterAll.setBackgroundResource(R.color.filter_bg);
			filterFree.setBackgroundResource(R.color.filter_bg);
			filterFavorite.setBackgroundResource(R.color.filter_bg);
			filterNew.setBackgroundResource(R.color.filter_item_selected);
			filter();
			break;
		case R.id.menuAddSongToFavorite:
			song = Songs.getInstance().getSong(selectedSongPosition);
			if (song != null) {
				song.is_favorite = true;
			}
			// The toast reports whether Songs.update saved the change.
			if (Songs.update(song)) {
				Toast.makeText(this, R.string.add_favorite_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.action_error, Toast.LENGTH_LONG).show();
			}
			
			songsMenuDialog.dismiss();
			break;
		}
		
		// Runs after every case, tab clicks included, so a later menu action cannot reuse a stale
		// row.
		selectedSongPosition = -1;
	}
	
	/**
	 * Shared by the favorite tab and the delete action: it makes favorite the only true flag,
	 * highlights that tab and refilters.
	 */
	private void filterFavorite() {
		is_filter_free = null;
		is_filter_favorite = true;
		is_filter_new = null;
		filterAll.setBackgroundResource(R.color.filter_bg);
		filterFree.setBackgroundResource(R.color.filter_bg);
		filterFavorite.setBackgroundResource(R.color.filter_item_selected);
		filterNew.setBackgroundResource(R.color.filter_bg);
		filter();
	}

	/**
	 * Reruns the search with every current criterion, tells the adapter to redraw, and shows
	 * lblNoSongs only when the result count is zero.
	 */
	private void filter() {		
		Songs.getInstance().filter(number, title, language, singer, music_by, genre, is_filter_free, null, is_filter_favorite, is_filter_new, null, sortByTitle);
		adapter.notifyDataSetChanged();
		if (Songs.getInstance().getCount() > 0) {
			lblNoSongs.setVisibility(View.GONE);
		} else {
			lblNoSongs.setVisibility(View.VISIBLE);
		}
	}
}
