package com.bridezo.karaoke1;

import android.content.Intent;
import android.os.Bundle;

/**
 * Help text page. SingKaraokeActivity finishes when it opens this screen, so back starts it again
 * with the mode it was in.
 */
public class HelpActivity extends BaseActivity {

	private boolean fromSingKaraoke;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// A missing extra reads as false.
		fromSingKaraoke = getIntent().getBooleanExtra("from_sing_karaoke", false);
	}

	@Override
	public void onBackPressed() {
		// Back always starts the sing screen, even when this page was opened from elsewhere. The
		// local mode comes from the extra.
		Intent intent = new Intent(this, SingKaraokeActivity.class);
		intent.putExtra("sing_local_karaoke", fromSingKaraoke);
		startActivity(intent);
		finish();
	}
}
