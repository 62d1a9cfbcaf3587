/*
 * Lets the user choose the karaoke lyric colors, text size and font, shows each choice on a sample
 * KaraokeTextView, and saves it through Configs. onCreate first applies the saved language to the
 * resources, then reads every setting from Configs, paints the four color swatches and sets up the
 * preview, the seek bar and the font spinner. Color picks are saved in each dialog's OK callback,
 * font picks in onItemSelected, and the text size only in onPause. The fields hold the swatch
 * views, the preview and its adapter, which the color callbacks replace with a new one.
 */
package com.bridezo.karaoke1;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridezo.common.Utils;
import com.bridezo.control.KaraokeTextAdapter;
import com.bridezo.control.KaraokeTextView;
import com.bridezo.control.SettingsKaraokeTextAdapter;

import java.util.Locale;

import yuku.ambilwarna.AmbilWarnaDialog;

public class KaraokeTextColorActivity extends BaseActivity implements 
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener{
	private View karaokeTextColor, karaokeTextRunColor, karaokeTextManColor,karaokeTextWomanColor;
	private KaraokeTextView karaokeTextView;
	private SeekBar skbTextSize;
	/**
	 * Set only in onCreate, from Configs with a color resource passed as the default; each picker
	 * dialog opens on these values.
	 */
	private int currentKaraokeTextColor;
	private int currentKaraokeTextRunColor, currentKaraokeTextManColor,currentKaraokeTextWomanColor;
	private SettingsKaraokeTextAdapter adapter;
	private Spinner spnFont;
	/**
	 * fontNames and fontValues are parallel: spinner position i shows fontNames[i] and stands for
	 * the file fontValues[i], so both arrays must keep the same length and order.
	 */
	private final String[] fontNames = new String[]{"Arial Bold", "Cambria Bold"};
	private final String[] fontValues = new String[]{"arial-bold.ttf", "cambria-bold.ttf"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved language, or "vi" when none is set, is applied to the resources before
		// super.onCreate and setContentView, so the layout and the strings read below use that
		// locale.
		Resources res = getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics(); 
		Configuration conf = res.getConfiguration(); 
		String language = Configs.getInstance().get("language");
		if(Utils.isNullOrEmpty(language))language = "vi";
		conf.locale = new Locale(language); 
		res.updateConfiguration(conf, dm);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_karaoke_text_color);
		ImageView view = (ImageView)findViewById(R.id.imgKaraoke);
		ImageButton btnBackToKaraoke = (ImageButton) findViewById(R.id.btnBack);
		final TextView tvbacktokaraoke =  (TextView) findViewById(R.id.lblBack);
		tvbacktokaraoke.setVisibility(View.VISIBLE);
		// The label and the back button do the same thing: tint the label with the cloud color,
		// then leave through back().
		tvbacktokaraoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvbacktokaraoke.setTextColor(getResources().getColor(R.color.cloud));
				back();
			}
		});
		btnBackToKaraoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvbacktokaraoke.setTextColor(getResources().getColor(R.color.cloud));
				back();
			}
		});
		karaokeTextColor = findViewById(R.id.karaokeTextColor);
		karaokeTextColor.setOnClickListener(this);
		// Each swatch reads its saved color with a resource color as the default; clicks on all
		// four go to onClick, which tells them apart by view id.
		currentKaraokeTextColor = Configs.getInstance().getInt("karaoke_text_color", getResources().getColor(R.color.text_static_color));
		karaokeTextColor.setBackgroundColor(currentKaraokeTextColor);
		
		karaokeTextRunColor = findViewById(R.id.karaokeTextRunColor);
		karaokeTextRunColor.setOnClickListener(this);
		currentKaraokeTextRunColor = Configs.getInstance().getInt("karaoke_text_run_color", getResources().getColor(R.color.text_run_color));
		karaokeTextRunColor.setBackgroundColor(currentKaraokeTextRunColor);
		
		karaokeTextManColor = findViewById(R.id.karaokeTextManColor);
		karaokeTextManColor.setOnClickListener(this);
		currentKaraokeTextManColor = Configs.getInstance().getInt("karaoke_text_man_color", getResources().getColor(R.color.text_man_color));
		karaokeTextManColor.setBackgroundColor(currentKaraokeTextManColor);
		
		karaokeTextWomanColor = findViewById(R.id.karaokeTextWomanColor);
		karaokeTextWomanColor.setOnClickListener(this);
		currentKaraokeTextWomanColor = Configs.getInstance().getInt("karaoke_text_woman_color", getResources().getColor(R.color.text_woman_color));
		karaokeTextWomanColor.setBackgroundColor(currentKaraokeTextWomanColor);
		
		karaokeTextView = (KaraokeTextView) findViewById(R.id.karaokeTextView);
		// Only the static and run colors are set on the preview here; the man and woman colors are
		// not passed to it in onCreate.
		karaokeTextView.setTextColor(currentKaraokeTextColor);
		karaokeTextView.setTextRunColor(currentKaraokeTextRunColor);
		
		String l1 = getResources().getString(R.string.karaoke_text_size_color_line1);
		String l2 = getResources().getString(R.string.karaoke_text_size_color_line2);
		// The two sample lines come from string resources; the color callbacks rebuild the adapter
		// from getLine1String and getLine2String, so the same text is kept.
		adapter = new SettingsKaraokeTextAdapter(l1, l2);
		karaokeTextView.setAdapter(adapter);
		
		skbTextSize = (SeekBar)findViewById(R.id.skbTextSize);
		skbTextSize.setOnSeekBarChangeListener(this);
		// The seek bar holds an offset and the preview size is progress plus 50, so the default of
		// 50 gives a size of 100; onProgressChanged applies the same offset.
		int textSize = Configs.getInstance().getInt("karaoke_text_size", 50);
		skbTextSize.setProgress(textSize);
		karaokeTextView.setTextSize(textSize + 50, false);
		
		spnFont = (Spinner) findViewById(R.id.spnFont);
		ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(this, R.layout.filter_spinner_item2, fontNames);
		fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnFont.setAdapter(fontAdapter);
		spnFont.setOnItemSelectedListener(this);
		String currentFont = Configs.getInstance().get("karaoke_text_font");
		// The saved font file name is matched case-insensitively against fontValues; with no match
		// pos stays -1, and neither the spinner nor the preview font is set here.
		int pos = -1;
		for (int i = 0; i < fontValues.length; i++) {
			if(fontValues[i].equalsIgnoreCase(currentFont)){
				pos = i;
				break;
			}
		}
		if(pos >= 0){
			spnFont.setSelection(pos);
			karaokeTextView.setFont(fontValues[pos]);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The text size is saved only here, so dragging the seek bar changes only the preview
		// until the screen pauses.
		Configs.update("karaoke_text_size", String.valueOf(skbTextSize.getProgress()));
		Configs.getInstance().getAll();
	}
	
	@Override
	public void onClick(View v) {
		// Each swatch opens an AmbilWarnaDialog on its loaded color; cancelling does nothing, and
		// OK repaints that swatch and saves the color under its own Configs key.
		switch(v.getId()){
			case R.id.karaokeTextColor:
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, currentKaraokeTextColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						karaokeTextColor.setBackgroundColor(color);
						// Only the static text color goes straight to the view. The other three
						// colors reach the preview through a new adapter, which reads the saved
						// colors, and adapter.setTextLine1Color.
						karaokeTextView.setTextColor(color);
						karaokeTextView.invalidate();
						Configs.update("karaoke_text_color", String.valueOf(color));
						Configs.getInstance().getAll();
					}
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				dialog.show();
			break;
			case R.id.karaokeTextRunColor:
				AmbilWarnaDialog dialog1 = new AmbilWarnaDialog(this, currentKaraokeTextRunColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						karaokeTextRunColor.setBackgroundColor(color);
						Configs.update("karaoke_text_run_color", String.valueOf(color));
						Configs.getInstance().getAll();
						karaokeTextView.setAdapter(adapter = new SettingsKaraokeTextAdapter(adapter.getLine1String(), adapter.getLine2String()));
						adapter.setTextLine1Color(KaraokeTextAdapter.DEFAULT_TEXT);
						karaokeTextView.invalidate();
					}
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				dialog1.show();
			break;
			case R.id.karaokeTextManColor:
				AmbilWarnaDialog dialog2 = new AmbilWarnaDialog(this, currentKaraokeTextManColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						karaokeTextManColor.setBackgroundColor(color);
						Configs.update("karaoke_text_man_color", String.valueOf(color));
						Configs.getInstance().getAll();
						karaokeTextView.setAdapter(adapter = new SettingsKaraokeTextAdapter(adapter.getLine1String(), adapter.getLine2String()));
						adapter.setTextLine1Color(KaraokeTextAdapter.MAN_TEXT);
						karaokeTextView.invalidate();
					}
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				dialog2.show();
			break;
			case R.id.karaokeTextWomanColor:
				AmbilWarnaDialog dialog3 = new AmbilWarnaDialog(this, currentKaraokeTextWomanColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						karaokeTextWomanColor.setBackgroundColor(color);
						Configs.update("karaoke_text_woman_color", String.valueOf(color));
						Configs.getInstance().getAll();
						karaokeTextView.setAdapter(adapter = new SettingsKaraokeTextAdapter(adapter.getLine1String(), adapter.getLine2String()));
						adapter.setTextLine1Color(KaraokeTextAdapter.WOMAN_TEXT);
						karaokeTextView.invalidate();
					}
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				dialog3.show();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user drags and also when setProgress in onCreate changes the value. With the
		// +50 offset, progress 0 gives size 50. requestLayout lets the view be measured again for
		// the new size, and invalidate redraws it.
		karaokeTextView.setTextSize(progress + 50, false);
		karaokeTextView.requestLayout();
		karaokeTextView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes fontValues directly, which depends on the spinner adapter being built
		// from the parallel fontNames array. Unlike the text size, the font is saved as soon as it
		// is chosen.
		Configs.update("karaoke_text_font", fontValues[position]);
		karaokeTextView.setFont(fontValues[position]);
		karaokeTextView.requestLayout();
		karaokeTextView.invalidate();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	/**
	 * Both the back label and the back button call this.
	 */
	public void back() {
		super.onBackPressed();
	}
}
