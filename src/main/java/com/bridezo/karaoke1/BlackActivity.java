/*
 * Startup screen that sets the app locale, then runs one background task that prepares the
 * database and settings before opening the karaoke screen in local mode. onCreate applies the
 * stored language before super.onCreate, so the layout loads in that language. InitTask shows a
 * blocking progress dialog and seeds default settings only when createDatabase returns true. It
 * then loads the settings and the song list, and on completion starts SingKaraokeActivity and
 * finishes this activity.
 */
package com.bridezo.karaoke1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bridezo.common.Utils;
import com.bridezo.data.Database;

import java.util.Locale;

public class BlackActivity extends BaseActivity {

    public class InitTask extends AsyncTask<Void, Void, Void> {
        
        ProgressDialog progressDialog;
        
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until loading is done.
            progressDialog = new ProgressDialog(BlackActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Database database = Database.getInstance();
            try {
                if (database.createDatabase()) {
                    Configs.init();
                    Configs.update("karaoke_background", "1");
                    Configs.update("karaoke_text_size", "75");
                    // Default colours come from the app's colour resources and are stored as their
                    // integer value written in decimal text.
                    int karaokeTextColor_default = BrideZoApplication.getAppContext().getResources()
                            .getColor(R.color.text_static_color);
                    int karaokeTextColorMan_default = BrideZoApplication.getAppContext().getResources()
                            .getColor(R.color.text_man_color);
                    int karaokeTextColorWoman_default = BrideZoApplication.getAppContext().getResources()
                            .getColor(R.color.text_woman_color);
                    Configs.update("karaoke_text_color", String.valueOf(karaokeTextColor_default));
                    Configs.update("karaoke_text_man_color", String.valueOf(karaokeTextColorMan_default));
                    Configs.update("karaoke_text_woman_color", String.valueOf(karaokeTextColorWoman_default));
                    VideoBackgrounds.getInstance().getDir();
                    PhotoBackgrounds.getInstance().getDir();
                }
                Configs.getInstance().getAll();
                Songs.getInstance().updateOffline();
                Songs.getInstance().getAllSong(true);
                Configs.getInstance().getAll();
            } catch (Exception ex) {
                Log.e("VITEK", ex.getMessage(), ex);
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            Intent intent = new Intent(BlackActivity.this, SingKaraokeActivity.class);
            intent.putExtra("sing_local_karaoke", true);
            startActivity(intent);
            // finish takes this screen off the back stack, so pressing Back on the karaoke screen
            // does not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        String language = Configs.getInstance().get("language");
        // An empty or missing language setting falls back to Vietnamese, so null gives Locale vi.
        if (Utils.isNullOrEmpty(language)) {
            language = "vi";
        }
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, dm);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);
        
        new InitTask().execute();
    }
}
