/*
 * Runs the karaoke screen around a shared song queue, treating its head as the song in play. The
 * head plays as an MTV video through VitekPlayer or as audio through a MediaPlayer, with lyrics
 * drawn by a KaraokeTextAdapter. Users reserve songs by number, search list, favorites, hardware
 * keys or a network remote. One Handler carries the lyric loop, score animation, photo slideshow,
 * menu auto-hide timer and remote actions. When a song ends, onCompletion may show a score, then
 * playNextSong drops the head and plays the next; the notComplete and state fields tell those
 * callbacks to stand aside after a stop, pause or error.
 */
package com.bridezo.karaoke1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.common.Constants;
import com.bridezo.common.Utils;
import com.bridezo.control.KaraokeTextAdapter;
import com.bridezo.control.KeyboardCommand;
import com.bridezo.control.OutlineTextView;
import com.bridezo.control.RemoteKeyManager;
import com.bridezo.control.VirtualKeyboard;
import com.bridezo.control.VirtualKeyboardListener;
import com.bridezo.control.VirtualNumberKeyboard;
import com.bridezo.dto.Song;
import com.bridezo.image.PhotoView;
import com.bridezo.remote.RemoteAction;
import com.bridezo.remote.RemoteThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The implemented listeners all route back into this one activity: TextWatcher drives the search
 * filter, the two MediaPlayer listeners end or abort audio songs, VitekPlayerListener does the
 * same for video, VirtualKeyboardListener receives on-screen and remote key input, and the click,
 * touch and scroll listeners restart the menu hide timer.
 */
public class SingKaraokeActivity extends BaseActivity implements TextWatcher, MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener, VirtualKeyboardListener, View.OnClickListener, View.OnTouchListener,
    AbsListView.OnScrollListener, VitekPlayer.VitekPlayerListener {
    /**
     * Intent extra put on the Settings and Help intents; its value is singLocalKaraoke, so those
     * screens know whether the user came from local-only singing.
     */
    public static final String EXTRA_FROM_SING_KARAOKE = "from_sing_karaoke";
    /**
     * Intent extra read in initParams; when true the song list and number lookup are limited to
     * local songs through filterLocalKaraoke.
     */
    public static final String EXTRA_SING_LOCAL_KARAOKE = "sing_local_karaoke";
    // state of media player;
    public static final int STATE_ERROR = -1;
    /**
     * Values for the state field. play sets PLAYING, pause sets PAUSED, stopKaraoke sets STOPPED
     * and then IDLE when the queue runs empty, and playNextSong sets IDLE when nothing is left;
     * the Settings, Help, play/pause and remote handlers branch on these values.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAY_COMPLETED = 6;
    // search by
    public static final int SEARCH_BY_TITLE = 0;
    public static final int SEARCH_BY_SINGER = 1;
    public static final int SEARCH_BY_GENRE = 2;
    // message
    public static final int UPDATE_KARAOKE_TEXT = 1000;
    public static final int SCORING = 1001;
    public static final int SHOW_VIDEO_PROGRESS = 1002;
    public static final int CHANGE_PHOTO = 1003;
    public static final int HIDE_MENU = 1004;
    // time
    public static final int UPDATE_KARAOKE_TEXT_TIME = 20;// 20ms
    public static final int UPDATE_VIDEO_PROGRESS_TIME = 300;// 300ms
    /**
     * Delay between slideshow steps; each CHANGE_PHOTO message reposts itself with this delay
     * until onStop removes it.
     */
    public static final int CHANGE_PHOTO_TIME = 30000;// 30s
    /**
     * Idle time before HIDE_MENU closes the menu and popups; every click, key, touch and scroll
     * removes the pending message and posts a new one, so the timer counts from the last
     * interaction.
     */
    public static final int HIDE_MENU_TIME = 20000;// 20s
    // views
    private PhotoView imgBackground;
    private com.bridezo.control.KaraokeTextView karaokeTextView;
    private SurfaceView videoView;
    private KaraokeTextAdapter adapter;
    private View layoutCurrentSongName;
    private TextView lblNextSongName;
    private View layoutNextSong;
    private ProgressBar pbDownloading;
    private TextView lblStatus;
    private ImageView imgStatus;
    private View scoreTable;
    private TextView lblScore;
    private TextView lblReview;
    private FrameLayout layoutScore;
    private TextView[] lblScores;
    private View bottomMenu;// bottom menu
    private ImageButton btnBack;
    private LinearLayout btnNumberKeyboard;
    private LinearLayout btnSettings;
    private LinearLayout btnSelectedSongs;
    private LinearLayout btnSearch;
    private LinearLayout btnHelp;
    private ImageButton btnPlayPause;
    private ImageButton btnNext;
    private ImageButton btnStop;
    private ImageButton btnVolume;
    private SeekBar volumnControl;
    private ImageButton btnFavoriteClose;
    private ImageButton btnListClose;
    private ImageButton btnSelectedClose;
    private LinearLayout btnFavorite;
    private LinearLayout btnSingerVoice;
    private LinearLayout btnRecord;
    private LinearLayout btnApplause;
    private LinearLayout btnFavoriteSongs;
    private TextView lblSelectedSongs;
    private TextView lblFavoriteSongs;
    private OutlineTextView lblNumber;// number of song
    private OutlineTextView lblMatchedSongName;// matched
    private TextView lblTopCurrentSongName;
    private EditText txtSearch;
    private TextView lblSingerVoice;
    private TextView lblFavorite;
    private View popupSelectedSongs;// popup selected songs
    private Button btnFavoriteRes;
    private Button btnFavorite1stRes;
    private Button btnRemoveFavorite;
    private Button btnQueueMoveUp;
    private Button btnQueueMoveDown;
    private Button btnQueueMoveFirst;
    private Button btnQueueDelete;
    private ListView lvSelectedSongs;// list selected songs
    private View popupReserveSong;// popup reserve song
    private ListView lvSongs;// list songs
    private View popupFavoriteSongs;// popup favorite songs
    private ListView lvFavoriteSongs;// list favorite songs
    private View numberKeyboard;// number keyboard
    private View pleaseSelectSong;// please select song
    private Spinner spnNew;// free/new filter
    private Spinner spnLanguage;// song language
    private Spinner spnSearchBy;// genre
    // data
    private String[] myPhotos;
    private String videoBackgroundPath;
    private String currentSongName;
    private String nextSongName;
    private Song prevSong;
    private VitekPlayer vitekPlayer;
    private MediaPlayer player;
    private Song matchedSong;// selected song
    /**
     * Six-character buffer for the typed song number. onKeyPress drops the first character and
     * appends the new one, so it always keeps six characters and reads "000000" when empty.
     */
    private StringBuffer number;
    private StringBuffer searchText;
    private Handler handler;
    /**
     * The running audio download-and-play task, or null. cancelPlayAudio marks it cancelled and
     * drops the reference before a new one is made in play.
     */
    private DownloadAndPlayAudioKaraoke playAudioTask;
    private PopupSelectedSongsAdapter selectedSongsAdapter;
    private PopupSongsAdapter songsAdapter;
    public VirtualKeyboard virtualKeyboard;
    public VirtualNumberKeyboard virtualNumberKeyboard;
    /**
     * Whether the singer's voice is on. For video it picks track 0 (voice) or 1 (karaoke); for
     * "vocal" audio it picks both channels or only the left one.
     */
    private boolean hasSingerVoice;
    /**
     * Audio position saved by pause, in milliseconds. -1 means nothing saved, and resume only
     * seeks and restarts when it is greater than 0, so an audio song not yet paused is never
     * restarted by onResume.
     */
    private long mediaCurrentPosition;
    /**
     * Set to true by stop and onPlayError so that a completion callback arriving after a manual
     * stop or an error does not score or advance the queue a second time; play and playNextSong
     * reset it to false.
     */
    private boolean notComplete;
    /**
     * Index into photoIds for the bundled slideshow; advanced modulo photoIds.length, so it runs 0
     * to 9 and wraps.
     */
    private int currentPhoto;
    private boolean isMute;
    private boolean isVideo;
    private boolean useVideoBackground;

    /**
     * Set only when the user confirms the exit dialog; onDestroy then kills the whole process
     * instead of just closing the activity.
     */
    private boolean isExit;
    /**
     * These popup flags mirror the visibility of the number keyboard, search list, booking list
     * and favorites list. Key input, the back button and the toggle methods decide what to do from
     * the flags, so every place that shows or hides a popup sets its flag too.
     */
    private boolean isShowingNumberKeyboard;
    private boolean isShowingSelectedSongs;
    private boolean isShowingSearch;
    private boolean isShowingFavorite;
    private boolean isScoring;
    private boolean isShowNextSong;

    private int state;
    /**
     * Whether the bottom menu is shown. showHideMenu uses compareAndSet to test and clear it in
     * one step.
     */
    private AtomicBoolean isShowingMenu;
    private AudioManager audioManager;
    private LinearLayout songInfo;
    private TextView lblSongTitle;
    private TextView lblSongMusicBy;
    private TextView lblSongLyricBy;
    private TextView lblSongSinger;
    private String genre = null;
    /**
     * Best five scores of this activity instance, kept in descending order; the SCORING handler
     * inserts into it and the values live only in memory.
     */
    private final int[] top5Scores = new int[5];
    /**
     * Bundled background photos cycled by CHANGE_PHOTO when neither a video background nor user
     * photos are set.
     */
    private final int[] photoIds = new int[] { R.raw.a1, R.raw.a2, R.raw.a3, R.raw.a4, R.raw.a5, R.raw.a6,
        R.raw.a7, R.raw.a8, R.raw.a9, R.raw.a10 };
    private RemoteThread remoteThread;
    /**
     * Last position the audio player reported and the wall-clock time it was first seen. The lyric
     * loop uses them to estimate progress when getCurrentPosition returns the same value on
     * several ticks.
     */
    private int prevPlayerPosition;
    private long prevSystemMilliseconds;
    private String filterLanguage;
    /**
     * Tri-state filters passed to Songs.filter: null means "do not filter on this", true means
     * "only songs with this property".
     */
    private Boolean filterFavorite;
    private Boolean filterNew;
    private Boolean filterFree;
    private Boolean filterLocalKaraoke;
    private boolean sortByTitle;
    /**
     * Text filters for Songs.filter. onTextChanged sets title from the search box and clears the
     * others on every change.
     */
    private String filterNumber = null, title = null, language = null, singer = null, music_by = null;
    /**
     * Local count of favorite songs shown on the favorites button. It is loaded once in initParams
     * and then raised or lowered on each add or remove here, not reloaded.
     */
    private int numberOfFavoriteSongs;
    /**
     * True when launched with EXTRA_SING_LOCAL_KARAOKE; it limits the song adapter and favorite
     * count to local songs and is passed on to Settings and Help.
     */
    private boolean singLocalKaraoke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while singing, and setLanguage runs before super.onCreate so the
        // chosen locale is in place before any layout or string is loaded.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLanguage();
        super.onCreate(savedInstanceState);
        // Setup below runs in a fixed order: views first because the filter and handler touch
        // them, then the handler, because openConnection hands it to the RemoteThread and onStart
        // posts slideshow messages to it.
        setContentView(R.layout.activity_sing_karaoke);
        // params
        initParams();
        // setup views
        setupViews();
        // setup filter
        setupFilter();
        // setup handler
        setupHandler();
        // get karaoke background type
        checkKaraokeBackgroundType();
        // remote
        openConnection();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the background is restarted
        // here: the looping video, or the first photo followed by a CHANGE_PHOTO message. For user
        // photos arg1 is 1 and arg2 is the next index (1); for bundled photos both are 0.
        if (useVideoBackground) {
            imgBackground.setVisibility(View.INVISIBLE);
            vitekPlayer.play(videoBackgroundPath, true);
        } else {
            imgBackground.setVisibility(View.VISIBLE);
            if (myPhotos != null && myPhotos.length != 0) {
                imgBackground.setLocalResource(myPhotos[0]);
                handler.sendMessageDelayed(handler.obtainMessage(CHANGE_PHOTO, 1, 1), CHANGE_PHOTO_TIME);
            } else {
                imgBackground.setResource(photoIds[0]);
                handler.sendMessageDelayed(handler.obtainMessage(CHANGE_PHOTO, 0, 0), CHANGE_PHOTO_TIME);
            }
        }
        // With songs still queued the head song is started again from the top (or from a saved
        // audio pause position, see onPostExecute); with an empty queue the saved position is
        // cleared and the number keyboard is shown.
        if (!SongQueue.getInstance().isEmpty()) {
            Song song = SongQueue.getInstance().peek();
            play(song);// play
        } else {
            Utils.saveIntPreference(this, "preference_paused_position", 0);
            selectSong(true);// select song
        }
    }

    /**
     * Picks the background from the "karaoke_background" setting: 1 uses the saved video only if
     * VideoBackgrounds still has it, 2 loads the user's photos, and any other value or a missing
     * video leaves the bundled photo slideshow. For example, type 1 with a deleted video falls
     * back to bundled photos, not to user photos, because the photo branch needs type 2.
     */
    private void checkKaraokeBackgroundType() {
        int backgroundType = Configs.getInstance().getInt("karaoke_background", 0);
        if (backgroundType == 1) {
            String videoBackground = Utils.getStringPreference(this, "preference_active_video_background");
            if (!Utils.isNullOrEmpty(videoBackground)
                && VideoBackgrounds.getInstance().existsVideo(videoBackground)) {
                videoBackgroundPath = videoBackground;
                useVideoBackground = true;
            } else {
                useVideoBackground = false;
            }
        } else {
            useVideoBackground = false;
        }
        if (!useVideoBackground && backgroundType == 2) {
            myPhotos = PhotoBackgrounds.getInstance().getPhotos();
        }
    }

    // INIT PARAMS
    private void initParams() {
        // Resets every flag and buffer for a fresh screen; number starts as "000000", the value
        // select and the remote handlers treat as "no number".
        isExit = false;
        mediaCurrentPosition = -1;
        notComplete = false;
        currentPhoto = 0;
        isMute = false;
        isVideo = false;
        isShowingMenu = new AtomicBoolean(false);
        isShowingSelectedSongs = false;
        isShowingNumberKeyboard = false;
        isShowingSearch = false;
        isShowingFavorite = false;
        isScoring = false;
        number = new StringBuffer("000000");
        searchText = new StringBuffer();
        matchedSong = null;
        prevSong = null;
        state = STATE_IDLE;
        hasSingerVoice = Configs.getInstance().getBoolean("singer_voice", false);
        // Without extras singLocalKaraoke is false and filterLocalKaraoke keeps its default of
        // null, so the list is not limited by local or online.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            singLocalKaraoke = extras.getBoolean(EXTRA_SING_LOCAL_KARAOKE, false);
            if (singLocalKaraoke) {
                filterLocalKaraoke = true;
            } else {
                filterLocalKaraoke = null;
            }
        } else {
            singLocalKaraoke = false;
        }
        // Loaded once here; afterwards the count is adjusted by hand when favorites change.
        numberOfFavoriteSongs = Songs.getInstance().getNumberOfFavoriteSongs(singLocalKaraoke);
    }

    // SETUP HANDLER
    private void setupHandler() {
        // Every timed or remote action arrives as a Message on this handler, so all view changes
        // happen on the thread that created it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_KARAOKE_TEXT: // update text karaoke
                        // The lyric loop runs only while audio plays; the message is reposted at
                        // the bottom in every case, so the loop only ends when some path calls
                        // removeMessages(UPDATE_KARAOKE_TEXT).
                        if (player.isPlaying()) {
                            int currentPosition = player.getCurrentPosition();
                            // If the player reports the same position as last tick, the position
                            // is estimated from elapsed time minus 6 ms. Example: the player
                            // reported 12000 for the last 40 ms, so autoPosition = 40 + 12000 - 6
                            // = 12034, and 12034 is used because it is ahead. A new reported value
                            // instead becomes the baseline with the current time.
                            if (prevPlayerPosition == currentPosition) {
                                // estimate the position from the elapsed time
                                int autoPosition = (int)(System.currentTimeMillis() - prevSystemMilliseconds)
                                    + currentPosition - 6;
                                if (autoPosition > currentPosition) {
                                    currentPosition = autoPosition;
                                }
                            } else {
                                prevPlayerPosition = currentPosition;
                                prevSystemMilliseconds = System.currentTimeMillis();
                            }
                            adapter.update(currentPosition);
                            // The song info card shows only while the adapter says so and the
                            // number keyboard is closed, and setVisibility is called only when the
                            // state actually changes.
                            if (adapter.isShowSongInfo() && !isShowingNumberKeyboard) {
                                if (songInfo.getVisibility() != View.VISIBLE) {
                                    songInfo.setVisibility(View.VISIBLE);
                                }
                            } else if (songInfo.getVisibility() != View.INVISIBLE) {
                                songInfo.setVisibility(View.INVISIBLE);
                            }
                            karaokeTextView.invalidate();
                            int duration = player.getDuration();
                            nextSongName = SongQueue.getInstance().getNextSongName();
                            // In the second half of a song, when a next song exists, the top
                            // banner switches between current and next song name. The next name
                            // shows in the last 15 s or in odd 10-second blocks. Example with a
                            // 200 s song: at 115 s, 115000/10000 = 11 is odd, so the next name
                            // shows; at 125 s, 12 is even, so the current name returns; from 185 s
                            // on the next name stays.
                            if (currentPosition > duration / 2 && nextSongName != null) {
                                if (duration - currentPosition < 15000 || currentPosition / 10000 % 2 == 1) {
                                    if (!isShowNextSong) {
                                        layoutCurrentSongName.setVisibility(View.INVISIBLE);
                                        lblNextSongName.setText(nextSongName);
                                        layoutNextSong.setVisibility(View.VISIBLE);
                                        isShowNextSong = true;
                                    }
                                } else {
                                    if (isShowNextSong) {
                                        lblTopCurrentSongName.setText(currentSongName);
                                        layoutCurrentSongName.setVisibility(View.VISIBLE);
                                        layoutNextSong.setVisibility(View.INVISIBLE);
                                        isShowNextSong = false;
                                    }
                                }
                            }
                        }
                        // next update
                        msg = obtainMessage(UPDATE_KARAOKE_TEXT);
                        // Reposted with no delay, so the lyric view is updated as often as the
                        // message queue allows.
                        msg.sendToTarget();

                        break;
                    // arg1 is the displayed counter and arg2 the final score. Values of 50 and up
                    // count up by one every 100 ms until they reach arg2, then arg1 = 1 follows
                    // after 1 s to show the review and top-five table, and arg1 = 0 follows 5 s
                    // later to close the overlay and play the next song. Example: final score 83
                    // counts 50 to 83 in about 3.3 s, shows the 80-89 review, then moves on.
                    case SCORING: // scoring
                        // scoring
                        if (msg.arg1 >= 50) {
                            lblScore.setText(String.valueOf(msg.arg1));
                            if (msg.arg1 < msg.arg2) {
                                sendMessageDelayed(obtainMessage(SCORING, msg.arg1 + 1, msg.arg2), 100);
                            } else {
                                sendMessageDelayed(obtainMessage(SCORING, 1, msg.arg2), 1000);
                            }
                        }
                        if (msg.arg1 == 1) {
                            if (msg.arg2 >= 70 && msg.arg2 <= 79) {
                                lblReview.setText(R.string.score_70_79);
                            }
                            if (msg.arg2 >= 80 && msg.arg2 <= 89) {
                                lblReview.setText(R.string.score_80_89);
                            }
                            if (msg.arg2 >= 90 && msg.arg2 <= 100) {
                                lblReview.setText(R.string.score_90_100);
                            }
                            // show top 5 score
                            int pos = -1;
                            // Inserts the new score before the first entry that is strictly lower,
                            // shifting the rest down and dropping the last. Example: [90, 85, 0,
                            // 0, 0] with 85 skips the equal 85 and lands at index 2, giving [90,
                            // 85, 85, 0, 0] and pos 2. A score not above any entry leaves pos at
                            // -1, so no row is highlighted.
                            for (int i = 0; i < top5Scores.length; i++) {
                                if (top5Scores[i] < msg.arg2) {
                                    pos = i;
                                    for (int j = top5Scores.length - 1; j > i; j--) {
                                        top5Scores[j] = top5Scores[j - 1];
                                    }
                                    top5Scores[i] = msg.arg2;
                                    break;
                                }
                            }
                            // update text color
                            for (int i = 0; i < lblScores.length; i++) {
                                // Rewrites all five rows and colours only the newly inserted row
                                // in the highlight colour.
                                lblScores[i].setText(String.format("%d. %d", i + 1, top5Scores[i]));
                                if (pos == i) {
                                    lblScores[i].setTextColor(getResources().getColor(R.color.vitek));
                                } else {
                                    lblScores[i].setTextColor(getResources().getColor(R.color.white));
                                }
                            }
                            scoreTable.setVisibility(View.VISIBLE);
                            // The last step is posted as arg1 = 0; values under 50 skip the
                            // count-up branch, so 1 and 0 act only as step markers.
                            sendMessageDelayed(obtainMessage(SCORING, 0, msg.arg2), 5000);
                        }
                        // Step 0 ends scoring: isScoring is cleared so touches may toggle the menu
                        // again, and playNextSong drops the finished song.
                        if (msg.arg1 == 0) {
                            isScoring = false;
                            layoutScore.setVisibility(View.INVISIBLE);
                            // play next song
                            playNextSong();
                        }
                        // Runs on every SCORING message, including each count-up tick, so the menu
                        // and popups stay closed during the score overlay. setupFilter is called
                        // each time too, which resets the search filters and language to their
                        // defaults and rebuilds the spinners.
                        bottomMenu.setVisibility(View.INVISIBLE);
                        popupSelectedSongs.setVisibility(View.INVISIBLE);
                        popupReserveSong.setVisibility(View.INVISIBLE);
                        popupFavoriteSongs.setVisibility(View.INVISIBLE);
                        numberKeyboard.setVisibility(View.INVISIBLE);
                        pleaseSelectSong.setVisibility(View.INVISIBLE);
                        isShowingNumberKeyboard = false;
                        isShowingMenu.set(false);
                        isShowingSearch = false;
                        isShowingSelectedSongs = false;
                        isShowingFavorite = false;
                        // setup filter
                        setupFilter();
                        break;
                    case CHANGE_PHOTO:
                        // arg1 0 steps through the ten bundled photos with currentPhoto. arg1 1
                        // shows user photo arg2 and posts the next index modulo the photo count;
                        // for example, with 3 photos the indexes run 1, 2, 0, 1, and so on. The
                        // bound check stops the chain if arg2 is out of range.
                        if (msg.arg1 == 0) {
                            currentPhoto = (currentPhoto + 1) % photoIds.length;
                            imgBackground.setResource(photoIds[currentPhoto]);
                            sendMessageDelayed(obtainMessage(CHANGE_PHOTO, 0, 0), CHANGE_PHOTO_TIME);
                        } else {
                            // local
                            if (msg.arg2 < myPhotos.length) {
                                imgBackground.setLocalResource(myPhotos[msg.arg2]);
                                sendMessageDelayed(obtainMessage(CHANGE_PHOTO, 1, (msg.arg2 + 1)
                                    % myPhotos.length), CHANGE_PHOTO_TIME);
                            }
                        }
                        break;
                    // Closes the menu and every popup and clears their flags; the typed number and
                    // search text are left as they are.
                    case HIDE_MENU:
                        bottomMenu.setVisibility(View.INVISIBLE);
                        popupSelectedSongs.setVisibility(View.INVISIBLE);
                        popupReserveSong.setVisibility(View.INVISIBLE);
                        popupFavoriteSongs.setVisibility(View.INVISIBLE);
                        numberKeyboard.setVisibility(View.INVISIBLE);
                        pleaseSelectSong.setVisibility(View.INVISIBLE);
                        isShowingNumberKeyboard = false;
                        isShowingMenu.set(false);
                        isShowingSearch = false;
                        isShowingSelectedSongs = false;
                        isShowingFavorite = false;
                        break;
                    // Remote actions from RemoteThread. The song number arrives as an int in arg1
                    // and is turned into the number string used by the song lookup through
                    // Utils.intToNumber.
                    case RemoteAction.REMOTE_RES:// select from remote
                        remoteSelect(Utils.intToNumber(msg.arg1));
                        break;
                    case RemoteAction.REMOTE_1ST_RES:// 1st RES from remote
                        remote1stRes(Utils.intToNumber(msg.arg1));
                        break;
                    case RemoteAction.REMOTE_PLAY:// resume from remote
                        remotePlay();
                        break;
                    case RemoteAction.REMOTE_PAUSE:// pause from remote
                        remotePause();
                        break;
                    case RemoteAction.REMOTE_STOP:// stop from remote
                        cancelPlayAudio();
                        stopKaraoke();
                        break;
                    // Same order as the Next button: the pending audio task is cancelled first so
                    // it cannot start the old song, stop marks the end as not natural, and
                    // playNextSong drops the head and plays what follows.
                    case RemoteAction.REMOTE_NEXT:// next from remote
                        cancelPlayAudio();
                        stop();
                        playNextSong();
                        break;
                    case RemoteAction.REMOTE_SELECT_TRACK:// on/off from remote
                        onOffSingerVoice();
                        break;
                    case RemoteAction.REMOTE_VOLUME_UP:
                        volumeUp();
                        break;
                    case RemoteAction.REMOTE_VOLUME_DOWN:
                        volumeDown();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // SETUP VIEWS
    private void setupViews() {
        // setupViews must run before anything touches the players: VitekPlayer is created here
        // before selectTrack is called on it, and the audio MediaPlayer is created at the end.
        imgBackground = (PhotoView)findViewById(R.id.imgBackground);
        songInfo = (LinearLayout)findViewById(R.id.songInfo);
        lblSongTitle = (TextView)songInfo.findViewById(R.id.lblSongTitle);
        lblSongMusicBy = (TextView)songInfo.findViewById(R.id.lblSongMusicBy);
        lblSongLyricBy = (TextView)songInfo.findViewById(R.id.lblSongLyricBy);
        lblSongSinger = (TextView)songInfo.findViewById(R.id.lblSongSinger);
        // The typeface is loaded from assets and applied to the four song info labels only.
        Typeface tf = Typeface.createFromAsset(getAssets(), "arial-bold.ttf");
        lblSongTitle.setTypeface(tf, Typeface.NORMAL);
        lblSongMusicBy.setTypeface(tf, Typeface.NORMAL);
        lblSongLyricBy.setTypeface(tf, Typeface.NORMAL);
        lblSongSinger.setTypeface(tf, Typeface.NORMAL);
        layoutScore = (FrameLayout)findViewById(R.id.layoutScore);
        // player
        videoView = (SurfaceView)findViewById(R.id.videoView);
        // VitekPlayer draws into the SurfaceView and reports back to this activity through
        // VitekPlayerListener (onComplete, onPrepared, onError).
        vitekPlayer = new VitekPlayer(this, videoView, this);
        // karaoke text
        karaokeTextView = (com.bridezo.control.KaraokeTextView)findViewById(R.id.karaokeTextView);
        karaokeTextView.setTextColor(Configs.getInstance().getInt("karaoke_text_color",
            getResources().getColor(R.color.text_static_color)));
        karaokeTextView.setTextRunColor(Configs.getInstance().getInt("karaoke_text_run_color",
            getResources().getColor(R.color.text_run_color)));
        // The configured size is an offset added to a base of 50, so the default of 50 gives a
        // lyric text size of 100.
        karaokeTextView.setTextSize(Configs.getInstance().getInt("karaoke_text_size", 50) + 50, true);
        karaokeTextView.setFont(Configs.getInstance().get("karaoke_text_font"));
        layoutCurrentSongName = findViewById(R.id.layoutCurrentSongName);
        layoutNextSong = findViewById(R.id.layoutNextSong);
        lblNextSongName = (TextView)findViewById(R.id.lblNextSongName);
        lblStatus = (TextView)findViewById(R.id.lblStatus);
        imgStatus = (ImageView)findViewById(R.id.imgStatus);
        pbDownloading = (ProgressBar)findViewById(R.id.pbDownloading);
        popupSelectedSongs = findViewById(R.id.popupSelectedSongs);
        popupReserveSong = findViewById(R.id.popupReserveSong);
        popupFavoriteSongs = findViewById(R.id.popupFavoriteSongs);
        btnFavoriteRes = (Button)findViewById(R.id.btnFavoriteRes);
        btnFavorite1stRes = (Button)findViewById(R.id.btnFavorite1stRes);
        btnRemoveFavorite = (Button)findViewById(R.id.btnRemoveFavorite);
        btnQueueMoveUp = (Button)findViewById(R.id.btnQueueMoveUp);
        btnQueueMoveDown = (Button)findViewById(R.id.btnQueueMoveDown);
        btnQueueMoveFirst = (Button)findViewById(R.id.btnQueueMoveFirst);
        btnQueueDelete = (Button)findViewById(R.id.btnQueueDelete);
        btnFavoriteRes.setOnClickListener(this);
        btnFavorite1stRes.setOnClickListener(this);
        btnRemoveFavorite.setOnClickListener(this);
        btnQueueMoveUp.setOnClickListener(this);
        btnQueueMoveDown.setOnClickListener(this);
        btnQueueMoveFirst.setOnClickListener(this);
        btnQueueDelete.setOnClickListener(this);
        btnFavoriteClose = (ImageButton)findViewById(R.id.btnFavoriteClose);
        btnListClose = (ImageButton)findViewById(R.id.btnListClose);
        btnSelectedClose = (ImageButton)findViewById(R.id.btnSelectedClose);
        btnFavoriteClose.setOnClickListener(this);
        btnListClose.setOnClickListener(this);
        btnSelectedClose.setOnClickListener(this);
        // bottom menu
        bottomMenu = findViewById(R.id.bottomMenu);
        // number keyboard
        numberKeyboard = findViewById(R.id.numberKeyboard);
        pleaseSelectSong = findViewById(R.id.pleaseSelectSong);
        // horizontal menu
        btnSingerVoice = (LinearLayout)findViewById(R.id.btnSingerVoice);
        btnSingerVoice.setOnClickListener(this);
        btnFavorite = (LinearLayout)findViewById(R.id.btnFavorite);
        btnFavorite.setOnClickListener(this);
        btnRecord = (LinearLayout)findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
        btnApplause = (LinearLayout)findViewById(R.id.btnApplause);
        // Applause, Settings, Help and the volume controls may be missing from the inflated
        // layout, so they are wired only when found.
        if (btnApplause != null) {
            btnApplause.setOnClickListener(this);
        }
        btnSettings = (LinearLayout)findViewById(R.id.btnSettings);
        if (btnSettings != null) {
            btnSettings.setOnClickListener(this);
        }
        btnHelp = (LinearLayout)findViewById(R.id.btnHelp);
        if (btnHelp != null) {
            btnHelp.setOnClickListener(this);
        }
        // vertical menu
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSelectedSongs = (LinearLayout)findViewById(R.id.btnSelectedSongs);
        btnSelectedSongs.setOnClickListener(this);
        btnNumberKeyboard = (LinearLayout)findViewById(R.id.btnNumberKeyboard);
        btnNumberKeyboard.setOnClickListener(this);
        btnSearch = (LinearLayout)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        btnFavoriteSongs = (LinearLayout)findViewById(R.id.btnFavoriteSongs);
        btnFavoriteSongs.setOnClickListener(this);

        lblSelectedSongs = (TextView)findViewById(R.id.lblSelectedSongs);

        lblFavoriteSongs = (TextView)findViewById(R.id.lblFavoriteSongs);
        lblFavoriteSongs.setText(getString(R.string.favorite_songs) + "(" + numberOfFavoriteSongs + ")");

        // label number/matched song name
        lblNumber = (OutlineTextView)findViewById(R.id.lblNumber);
        lblMatchedSongName = (OutlineTextView)findViewById(R.id.lblMatchedSongName);
        lblTopCurrentSongName = (TextView)findViewById(R.id.lblTopCurrentSongName);
        txtSearch = (EditText)findViewById(R.id.txtSearch);
        // Text reaches the search box only through setText from the key handlers, and each change
        // runs onTextChanged, which rebuilds the song list.
        txtSearch.addTextChangedListener(this);
        // consume all touches on the search box
        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        lblSingerVoice = (TextView)findViewById(R.id.lblSingerVoice);
        lblFavorite = (TextView)findViewById(R.id.lblFavorite);
        lblScore = (TextView)findViewById(R.id.lblScore);
        lblReview = (TextView)findViewById(R.id.lblReview);
        scoreTable = findViewById(R.id.scoreTable);
        // Sized from top5Scores so each score slot has one label; the five ids must stay in rank
        // order.
        lblScores = new TextView[top5Scores.length];
        lblScores[0] = (TextView)findViewById(R.id.lblScore1);
        lblScores[1] = (TextView)findViewById(R.id.lblScore2);
        lblScores[2] = (TextView)findViewById(R.id.lblScore3);
        lblScores[3] = (TextView)findViewById(R.id.lblScore4);
        lblScores[4] = (TextView)findViewById(R.id.lblScore5);
        // volume
        btnVolume = (ImageButton)findViewById(R.id.btnVolume);
        volumnControl = (SeekBar)findViewById(R.id.volumeControl);
        // The seek bar spans 0 to the music stream's maximum volume and starts at the current
        // volume. Moving it by hand, or through volumeUp/volumeDown, sets the stream volume and
        // cancels mute.
        if (volumnControl != null && btnVolume != null) {
            btnVolume.setOnClickListener(this);
            audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumnControl.setMax(maxVolume);
            volumnControl.setProgress(curVolume);
            volumnControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    if (isMute) {
                        isMute = false;
                        btnVolume.setBackgroundResource(R.drawable.ic_volume_on);
                    }
                }
            });
        }
        // initial singer voice state
        if (Configs.getInstance().getBoolean("singer_voice", true)) {
            // The singer_voice setting is read again here with a default of true and overwrites
            // the value initParams read. It chooses the starting track and the colour of the
            // singer-voice label.
            hasSingerVoice = true;
            vitekPlayer.selectTrack(0);
            lblSingerVoice.setTextColor(getResources().getColor(R.color.vitek));
        } else {
            hasSingerVoice = false;
            lblSingerVoice.setTextColor(getResources().getColor(R.color.white));
            vitekPlayer.selectTrack(1);
        }

        // play/pause buttons

        btnPlayPause = (ImageButton)findViewById(R.id.btnPlayPause);
        // Play/pause, stop and next all go to onClick, where each also restarts the menu hide
        // timer.
        btnStop = (ImageButton)findViewById(R.id.btnStop);
        btnNext = (ImageButton)findViewById(R.id.btnNext);
        btnPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        // list view selected song
        lvSelectedSongs = (ListView)findViewById(R.id.lvSelectedSongs);
        // The booking label shows the adapter's count and is refreshed by hand after every queue
        // change.
        selectedSongsAdapter = new PopupSelectedSongsAdapter();
        lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount() + ")");
        lvSelectedSongs.setAdapter(selectedSongsAdapter);
        // list view songs
        lvSongs = (ListView)findViewById(R.id.lvSongs);
        // One adapter serves both the search list and the favorites list, so they always show the
        // same list from Songs. The favorites popup is that list filtered with filterFavorite set
        // to true, and getSong(position) looks up a row in whichever filter ran last.
        songsAdapter = new PopupSongsAdapter(singLocalKaraoke);
        lvSongs.setAdapter(songsAdapter);
        lvSongs.setItemChecked(0, true);
        // list view fav. songs
        lvFavoriteSongs = (ListView)findViewById(R.id.lvFavoriteSongs);
        // Touches and scrolls on the lists restart the hide timer through onTouch and onScroll;
        // the favorites list has no scroll listener.
        lvFavoriteSongs.setAdapter(songsAdapter);
        lvSelectedSongs.setOnTouchListener(this);
        lvSelectedSongs.setOnScrollListener(this);
        lvFavoriteSongs.setOnTouchListener(this);
        lvSongs.setOnTouchListener(this);
        lvSongs.setOnScrollListener(this);

        // keyboard
        View keyboardView = findViewById(R.id.keyboardView);
        // Both on-screen keyboards report to onKeyPress and onCommand, which decide from the popup
        // flags whether input goes to the number buffer or the search text.
        virtualKeyboard = new VirtualKeyboard(keyboardView, this);
        virtualNumberKeyboard = new VirtualNumberKeyboard(numberKeyboard, this);

        // Audio songs play through this player; it is reused for each song through reset in
        // onPostExecute and released in onDestroy.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

    }

    /**
     * Sets the app locale from the "language" setting, falling back to "vi" when unset, by
     * changing the resource configuration in place.
     */
    private void setLanguage() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        String language = Configs.getInstance().get("language");
        if (Utils.isNullOrEmpty(language)) {
            language = "vi";// default Vietnamese
        }
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, dm);
    }

    // setup Filter
    private void setupFilter() {
        // filter by language
        spnLanguage = (Spinner)findViewById(R.id.spnLanguage);
        // The spinners get the same touch listener as the lists, so opening one restarts the hide
        // timer.
        spnLanguage.setOnTouchListener(this);
        filterLanguage = "vi";
        // Codes in languages line up by index with the labels in languageNames; a new language
        // needs an entry at the same index in both arrays.
        final String[] languages = new String[] { "vi", "en", "cn" };
        String[] languageNames = new String[] { getString(R.string.vietnamese), getString(R.string.english),
            getString(R.string.chinese) };
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, R.layout.filter_spinner_item2, 
            languageNames);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLanguage.setAdapter(languageAdapter);
        // Picking a language clears the search text and refilters. setText also fires
        // onTextChanged, which runs filter() as well.
        spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> l, View view, int position, long id) {
                filterLanguage = languages[position];
                searchText.setLength(0);
                txtSearch.setText(searchText);
                filter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // filter by genre
        spnSearchBy = (Spinner)findViewById(R.id.spnSearchBy);
        // The label and value arrays are read in parallel by position, so both resources must keep
        // the same length and order.
        final String[] genreArray = getResources().getStringArray(R.array.genre_array);
        final String[] genreValues = getResources().getStringArray(R.array.genre_value_array);
        ArrayAdapter<String> genreAdapter = new ArrayAdapter<String>(this, R.layout.filter_spinner_item2, genreArray);
        genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSearchBy.setAdapter(genreAdapter);
        spnSearchBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> l, View view, int position, long id) {
                genre = genreValues[position];
                searchText.setLength(0);
                txtSearch.setText(searchText);
                txtSearch.setSelection(searchText.length());
                filter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // These three filters are reset to null here, so each call to setupFilter, including those
        // during scoring, drops any favorites, new or free limit until a spinner sets them again.
        filterFavorite = null;
        filterNew = null;
        filterFree = null;

        sortByTitle = true;
        // filter by free/new
        spnNew = (Spinner)findViewById(R.id.spnNew);
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, R.layout.filter_spinner_item2,
            getResources().getStringArray(R.array.filter_new_array));
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnNew.setAdapter(sortAdapter);
        // Position 0 limits the list to free songs, 1 to new songs, and any other position removes
        // both limits.
        spnNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> l, View view, int position, long id) {
                if (position == 0) {
                    filterNew = null;
                    filterFree = true;
                } else if (position == 1) {
                    filterFree = null;
                    filterNew = true;
                } else {
                    filterNew = null;
                    filterFree = null;
                }
                searchText.setLength(0);
                txtSearch.setText(searchText);
                filter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Starts the given song, which callers take from or have just added to the head of the queue.
     * It stops the lyric loop, clears the lyric view, resets the banner and sets the favorite and
     * singer-voice controls. Then video songs go to VitekPlayer and others to a new download task.
     * state becomes PLAYING at once, even while audio is still downloading.
     */
    public void play(Song song) {
        mediaCurrentPosition = -1;
        // clear adapter
        handler.removeMessages(UPDATE_KARAOKE_TEXT);
        karaokeTextView.setAdapter(null);
        karaokeTextView.invalidate();
        // current song name
        currentSongName = song.number + " - " + song.title;
        lblTopCurrentSongName.setText(currentSongName);
        layoutCurrentSongName.setVisibility(View.VISIBLE);
        layoutNextSong.setVisibility(View.INVISIBLE);
        isShowNextSong = false;
        // The singer-voice toggle is shown for "mtv" and "vocal" songs only, the two types
        // onOffSingerVoice can switch.
        if (song.karaoke_type.equals("mtv")) {
            btnSingerVoice.setVisibility(View.VISIBLE);
        } else if (song.karaoke_type.equals("vocal")) {
            btnSingerVoice.setVisibility(View.VISIBLE);
        } else {
            btnSingerVoice.setVisibility(View.GONE);
        }
        if (song.is_favorite) {
            lblFavorite.setTextColor(getResources().getColor(R.color.vitek));
        } else {
            lblFavorite.setTextColor(getResources().getColor(R.color.white));
        }

        // notComplete is cleared so that the coming end of this song is handled by onCompletion.
        notComplete = false;
        if (song.karaoke_type.equalsIgnoreCase("mtv")) {
            isVideo = true;
            playMTVKaraoke(song);
        } else {
            isVideo = false;
            cancelPlayAudio();
            // Any earlier audio task is cancelled first, so only the newest task can start the
            // player.
            playAudioTask = new DownloadAndPlayAudioKaraoke();  
            playAudioTask.execute();
        }
        state = STATE_PLAYING;
    }

    /**
     * Stopping first replaces whatever VitekPlayer was showing, such as the looping background.
     * The false argument differs from the background calls, and onComplete and onError act only
     * when their isLooping is false.
     */
    public void playMTVKaraoke(Song song) {
        vitekPlayer.stop();
        vitekPlayer.play(song.karaoke_file, false);
    }

    /**
     * hideFlag is passed to VitekPlayer unchanged; onResume passes true and the button paths pass
     * false. Audio resumes only if pause saved a position above 0, by seeking there and restarting
     * the player and the lyric loop.
     */
    public void resume(boolean hideFlag) {
        if (isVideo) {
            vitekPlayer.resume(hideFlag);
            btnPlayPause.setBackgroundResource(R.drawable.ic_pause);
            handler.obtainMessage(SHOW_VIDEO_PROGRESS).sendToTarget();
            state = STATE_PLAYING;
        } else {
            if (player != null && mediaCurrentPosition > 0) {
                player.seekTo((int)mediaCurrentPosition);
                player.start();
                btnPlayPause.setBackgroundResource(R.drawable.ic_pause);
                handler.obtainMessage(UPDATE_KARAOKE_TEXT).sendToTarget();
                state = STATE_PLAYING;
            }
        }
    }

    /**
     * state is set to PAUSED before the branch, so it changes even if there is no audio player.
     * For audio, the lyric loop is stopped and the position saved before pausing, so resume can
     * seek back to it.
     */
    public void pause(boolean hideFlag) {
        state = STATE_PAUSED;
        if (isVideo) {
            handler.removeMessages(SHOW_VIDEO_PROGRESS);
            vitekPlayer.pause(hideFlag);
            btnPlayPause.setBackgroundResource(R.drawable.ic_play);
        } else {
            if (player != null) {
                handler.removeMessages(UPDATE_KARAOKE_TEXT);
                // Saved in memory for resume; playPause also saves it to a preference so that a
                // restarted activity can seek to it.
                mediaCurrentPosition = player.getCurrentPosition();
                player.pause();
                btnPlayPause.setBackgroundResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Back first closes an open list popup. Only with none open does it ask to exit.
     */
    @Override
    public void onBackPressed() {
        if (isShowingSelectedSongs || isShowingSearch || isShowingFavorite) {
            popupSelectedSongs.setVisibility(View.INVISIBLE);
            popupReserveSong.setVisibility(View.INVISIBLE);
            popupFavoriteSongs.setVisibility(View.INVISIBLE);
            isShowingSelectedSongs = false;
            isShowingSearch = false;
            isShowingFavorite = false;
        } else {
            // On confirmation the queue and pending downloads are cleared and playback stopped
            // before finish, and isExit makes onDestroy kill the process afterwards.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name).setMessage(R.string.exit_confirm);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // exit
                    isExit = true;
                    // destroy
                    Utils.saveIntPreference(SingKaraokeActivity.this, "preference_paused_position", 0);
                    SongQueue.getInstance().clear();
                    stop();
                    // clear list download
                    AudioDownloader.clear();
                    cancelPlayAudio();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Stops whichever player is active without touching the queue or state; callers decide what
     * happens to the head song. notComplete is set first so a completion callback for this song is
     * ignored.
     */
    private void stop() {
        notComplete = true;
        layoutCurrentSongName.setVisibility(View.INVISIBLE);
        layoutNextSong.setVisibility(View.INVISIBLE);
        songInfo.setVisibility(View.INVISIBLE);
        btnPlayPause.setBackgroundResource(R.drawable.ic_play);
        if (isVideo) {
            handler.removeMessages(SHOW_VIDEO_PROGRESS);
            vitekPlayer.stop();
        } else {
            handler.removeMessages(UPDATE_KARAOKE_TEXT);
            if (player != null) {
                player.stop();
            }
        }
        // isVideo is cleared so that onResume/onPause treat VitekPlayer as the background player
        // again.
        isVideo = false;
        Utils.saveIntPreference(this, "preference_paused_position", 0);
    }

    /**
     * When no MTV song owns VitekPlayer it carries the looping background, so it is resumed here;
     * resume(true) then restarts the paused song, if any.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isVideo && useVideoBackground) {
            vitekPlayer.resume(true);
        }
        resume(true);
    }

    /**
     * Mirrors onResume: pauses the background video when VitekPlayer is not showing a song, then
     * pauses the song and saves its audio position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isVideo && useVideoBackground) {
            vitekPlayer.pause(true);
        }
        pause(true);
    }

    /**
     * Stops the slideshow while hidden; onStart reposts it starting from the first photo.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(CHANGE_PHOTO);
    }

    /**
     * Removes all pending handler messages before releasing the players, so no queued tick runs
     * against a released player, then closes the remote link and drops the handler. onScroll
     * checks for that null handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release handler
        handler.removeMessages(UPDATE_KARAOKE_TEXT);
        handler.removeMessages(SCORING);
        handler.removeMessages(SHOW_VIDEO_PROGRESS);
        handler.removeMessages(HIDE_MENU);
        handler.removeMessages(CHANGE_PHOTO);
        // release video player
        vitekPlayer.release();
        // release player
        if (player != null) {
            player.stop();
            player.release();
        }
        // remote
        closeConnection();
        // release objects
        handler = null;
        // exit process
        if (isExit) {
            // Reached only after the exit dialog was confirmed.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Any touch on the activity restarts the hide timer. A press toggles the bottom menu, except
     * during scoring, when the overlay must stay clear.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // reset
        handler.removeMessages(HIDE_MENU);
        handler.sendMessageDelayed(handler.obtainMessage(HIDE_MENU), HIDE_MENU_TIME);
        // single press
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isScoring) {
            showHideMenu();
        }
        return super.onTouchEvent(event);
    }

    /**
     * If the menu flag is set, compareAndSet clears it and the menu is hidden; otherwise showMenu
     * sets it and shows the menu.
     */
    private void showHideMenu() {
        if (isShowingMenu.compareAndSet(true, false)) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        isShowingMenu.set(true);
        bottomMenu.setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        bottomMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the score overlay, plays the score sound and starts the SCORING count at 50 with a
     * random target. The SCORING handler finishes by calling playNextSong, so callers must not
     * advance the queue themselves.
     */
    public void scoringAndPlayNextSong() {
        // show score
        lblScore.setText("");
        lblReview.setText("");
        scoreTable.setVisibility(View.INVISIBLE);
        layoutScore.setVisibility(View.VISIBLE);
        hideMenu();
        isScoring = true;
        isShowingMenu.set(false);
        // A separate short-lived player is made for the sound and released by releaseWhenDone when
        // it ends, so it does not disturb the song player.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.score);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(releaseWhenDone);
        // nextInt(31) gives 0 to 30, so the score is 70 to 100, the same range the review texts
        // cover.
        int score = new Random().nextInt(31) + 70;
        handler.obtainMessage(SCORING, 50, score).sendToTarget();
    }

    // The score and applause sounds free their player once played.
    private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    /**
     * Plays the applause clip on its own MediaPlayer, which releaseWhenDone releases when the clip
     * ends.
     */
    public void applause() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.applause);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(releaseWhenDone);
    }

    /**
     * After a stop with other songs queued the stopped song is still at the head, so it is dropped
     * here; otherwise onStart would play it again when the screen comes back. The activity then
     * finishes and Settings takes over.
     */
    public void goToSettings() {
        // drop the stopped song
        if (state == STATE_STOPPED) {
            SongQueue.getInstance().poll();
        }
        // The flag tells Settings the user came from this screen and whether local-only mode was
        // on.
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra(EXTRA_FROM_SING_KARAOKE, singLocalKaraoke);
        startActivity(intent);
        finish();
    }

    /**
     * Same as goToSettings: a stopped head song is dropped before finishing and opening Help.
     */
    public void goToHelp() {
        // drop the stopped song
        if (state == STATE_STOPPED) {
            SongQueue.getInstance().poll();
        }
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(EXTRA_FROM_SING_KARAOKE, singLocalKaraoke);
        startActivity(intent);
        finish();
    }

    /**
     * Closes the activity without the exit dialog, so isExit stays false and the process is not
     * killed.
     */
    public void back() {
        // exit
        finish();
    }

    /**
     * On Player listener
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called for natural ends of audio songs and, through onComplete(null), of video songs.
        // Ends flagged by stop or onPlayError are skipped.
        if (!notComplete) {
            layoutCurrentSongName.setVisibility(View.INVISIBLE);
            layoutNextSong.setVisibility(View.INVISIBLE);
            btnPlayPause.setBackgroundResource(R.drawable.ic_play);
            if (player != null) {
                player.stop();
            }
            // clear karaoke text
            handler.removeMessages(UPDATE_KARAOKE_TEXT);
            karaokeTextView.setAdapter(null);
            karaokeTextView.invalidate();
            // scoring and play next song
            Song song = SongQueue.getInstance().peek();
            // Scoring runs only when the "scoring" setting is on and the head song's file path
            // does not contain "/vitek/record"; otherwise the queue moves on directly.
            if (Configs.getInstance().getBoolean("scoring", false)
                && !song.karaoke_file.contains("/vitek/record")) {
                scoringAndPlayNextSong();
            } else {
                playNextSong();
            }
        }
    }

    /**
     * Reserves a pseudo-random song from the current filtered list, offset 1 to 1000 rows from the
     * checked row and wrapped by the list size. Example: checked row 4, 250 rows, draw 637 gives
     * (4 + 637) % 250 = 141. It then applies the usual reservation rules and starts the song when
     * the queue was empty.
     */
    private void randomSong() {
        int position = lvSongs.getCheckedItemPosition();
        if (position > -1 && lvSongs.getCount() > 0) {
        Random rand = new Random();
        int randomSong = rand.nextInt(1000) + 1;
        Log.d("SONG", "Debug" + randomSong);
        Song song = Songs.getInstance().getSong((position + randomSong) % lvSongs.getCount());
        // Reservation rule used throughout: local songs need this device's ANDROID_ID in
        // VitekDeviceList; online songs need a connection and must be free unless
        // BrideZoApplication.IS_EXPIRED is false.
        if (song.is_local) {
            // check permission
            if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                res(song);
                selectedSongsAdapter.notifyDataSetChanged();
                lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount() + ")");
                Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                // A count of 1 after adding means the queue was empty before, so nothing is
                // playing and the new song starts now.
                if (SongQueue.getInstance().count() == 1) {
                    play(song);
                }
            } else {
                Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
            }
        } else {
            if (Utils.hasConnection(this)) {
                if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                    Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                } else {
                    res(song);
                    selectedSongsAdapter.notifyDataSetChanged();
                    lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount()
                        + ")");
                    Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                    if (SongQueue.getInstance().count() == 1) {
                        play(song);
                    }
                }
            } else {
                Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT).show();
            }
        	}
        }
	}

	// playNextSong
    private void playNextSong() {
    	//random song
        Boolean rand = Configs.getInstance().getBoolean("random_song", false);
        // clear handler
        handler.removeMessages(UPDATE_KARAOKE_TEXT);
        // Advances the queue: stops the lyric loop, clears the view, then drops the head. The head
        // is saved in prevSong before poll, because the background code checks whether the
        // finished song was MTV, which used VitekPlayer.
        handler.removeMessages(SHOW_VIDEO_PROGRESS);
        karaokeTextView.setAdapter(null);
        karaokeTextView.invalidate();
        btnSingerVoice.setVisibility(View.GONE);
        prevSong = SongQueue.getInstance().peek();
        // remove prev
        SongQueue.getInstance().poll();
        // update selected songs
        selectedSongsAdapter.notifyDataSetChanged();
        lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount() + ")");
        // play next song
        if (!SongQueue.getInstance().isEmpty()) {
            Song s = SongQueue.getInstance().peek();
            play(s);
        } else if(rand && Boolean.TRUE.equals(filterFree)){ 
			// With an empty queue and random_song on, a random song is reserved, but only while
			// the free-songs filter is active.
			randomSong();
		}else {
            // Nothing left to play: state goes IDLE and the background returns. The video
            // background restarts only if the last song was MTV, since an audio song leaves it
            // running. The number keyboard opens unless it is already open.
            state = STATE_IDLE;
            if (useVideoBackground) {
                if (prevSong != null && prevSong.karaoke_type.equalsIgnoreCase("mtv")) {
                    vitekPlayer.play(videoBackgroundPath, true);
                }
            } else {
                imgBackground.setVisibility(View.VISIBLE);
            }
            if (!isShowingNumberKeyboard) {
                // select song
                selectSong(true);
            }
        }
        // reset not complete
        notComplete = false;
    }

    /**
     * on play error
     */
    private void onPlayError() {
        // clear adapter
        notComplete = true;
        // Handles a failed head song. Cached downloads for it are deleted so a later try starts
        // fresh. It is then dropped from the queue and the next one plays, or, when none remains,
        // the screen returns to song selection with the menu shown. notComplete is set so a stray
        // completion callback does not advance the queue a second time.
        handler.removeMessages(UPDATE_KARAOKE_TEXT);
        handler.removeMessages(SHOW_VIDEO_PROGRESS);
        btnPlayPause.setBackgroundResource(R.drawable.ic_play);
        layoutCurrentSongName.setVisibility(View.INVISIBLE);
        layoutNextSong.setVisibility(View.INVISIBLE);
        songInfo.setVisibility(View.INVISIBLE);
        // Read before the null check because the downloaders' delete calls come first; the toast
        // texts tell a missing connection apart from a play failure for online songs.
        Song song = SongQueue.getInstance().peek();
        AudioDownloader.delete(song);
        LyricDownloader.delete(song);
        if (song != null) {
            // message
            if (song.is_local) {
                Toast.makeText(this, getString(R.string.play_error) + " " + song.title, Toast.LENGTH_LONG).show();
            } else {
                // check internet
                if (!Utils.hasConnection(this)) {
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.play_error) + " " + song.title, Toast.LENGTH_LONG).show();
                }
            }
            // remove error song
            SongQueue.getInstance().poll();
            // update selected songs
            selectedSongsAdapter.notifyDataSetChanged();
            lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount() + ")");
            // play next song
            if (!SongQueue.getInstance().isEmpty()) {
                song = SongQueue.getInstance().peek();
                play(song);
            } else {
                karaokeTextView.setAdapter(null);
                karaokeTextView.invalidate();
                // song still holds the failed song here, so the background video is restarted only
                // if that song had taken over VitekPlayer.
                if (useVideoBackground) {
                    if (song.karaoke_type.equalsIgnoreCase("mtv")) {
                        vitekPlayer.play(videoBackgroundPath, true);
                    }
                } else {
                    imgBackground.setVisibility(View.VISIBLE);
                }
                // select song
                selectSong(true);
                showMenu();
            }
        } else {
            Toast.makeText(this, getString(R.string.action_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only unsupported-media, I/O and timeout extras are treated as a failed song; other codes are
     * ignored.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                onPlayError();
                break;
            default:
                break;
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion, which would advance the queue a second time.
        return true;
    }

    /**
     * Download next song
     * 
     * @param nextSong
     */
    public void downloadNextSong(final Song nextSong) {
        // Fetches lyric and audio for an upcoming online, non-MTV song on a plain thread; nothing
        // waits for the result, and local and MTV songs are skipped.
        if (!nextSong.is_local && !nextSong.karaoke_type.equalsIgnoreCase("mtv")) {
            // download next song in background
            Thread thread = new Thread( new Runnable() {
                public void run() {
                    // download lyric
                    LyricDownloader.download(nextSong);
                    // download audio
                    AudioDownloader.download(nextSong);
                }
            });
            thread.start();
        }
    }

    /**
     * RES
     * 
     * @param song
     */
    public void res(Song song) {
        // Adds the song at the tail. A count of 2 means it sits right after the playing song, so
        // it is fetched at once. Example: [A] plus B gives 2 and B is fetched; adding C makes 3
        // and C waits until onPostExecute fetches the next song when B starts.
        SongQueue.getInstance().offer(song);
        // download next  
        if (SongQueue.getInstance().count() == 2) {
            downloadNextSong(song);
        }
    }
    /**
     * 1st RES
     * 
     * @param song
     */
    public void res1st(Song song) {
        // Adds the song through addFirst(song, true) and fetches it whenever at least two songs
        // are queued.
        SongQueue.getInstance().addFirst(song, true);
        // download next song if size >= 2
        if (SongQueue.getInstance().count() >= 2) {
            downloadNextSong(song);
        }
    }

    /**
     * on key press
     */
    @Override
    public void onKeyPress(String key) {
        // reset
        handler.removeMessages(HIDE_MENU);
        // Restarts the hide timer on every key.
        handler.sendMessageDelayed(handler.obtainMessage(HIDE_MENU), HIDE_MENU_TIME);
        if (isShowingNumberKeyboard) {
            // Shifts the six-character number left and appends the key. Example: "000000" then 1
            // gives "000001", then 2 gives "000012". Each change looks the number up again.
            number.deleteCharAt(0);
            number.append(key);
            lblNumber.setText(number);
            // In local-only mode a match that is not local is dropped, so select cannot reserve
            // it.
            matchedSong = Songs.getInstance().find(number.toString());
            if (matchedSong == null) {
                lblMatchedSongName.setText("");
            } else {
                // check karaoke type
                if (filterLocalKaraoke != null && filterLocalKaraoke && !matchedSong.is_local) {
                    lblMatchedSongName.setText("");
                    matchedSong = null;
                } else {
                    lblMatchedSongName.setText(matchedSong.title);
                }
            }
        } else if (isShowingSearch) {
            // In search mode the key is appended and the caret kept at the end. setText fires
            // onTextChanged, which updates title before filter runs.
            searchText.append(key);
            txtSearch.setText(searchText);
            txtSearch.setSelection(searchText.length());
            filter();
        }
    }

    /**
     * Commands act on whichever input popup is open: number keyboard first, then search; with
     * neither open they do nothing.
     */
    @Override
    public void onCommand(KeyboardCommand command) {
        // reset
        handler.removeMessages(HIDE_MENU);
        handler.sendMessageDelayed(handler.obtainMessage(HIDE_MENU), HIDE_MENU_TIME);
        if (isShowingNumberKeyboard) {// number keyboard
            if (command == KeyboardCommand.CANCEL) {
                // CANCEL empties the whole number rather than the last digit.
                number.replace(0, 6, "000000");
                lblNumber.setText(number);
                lblMatchedSongName.setText("");
            }
            // RES reserves the matched number at the tail through select and then clears any
            // leftover search text.
            if (command == KeyboardCommand.RES) {
                select();
                if(searchText.length() > 0){
                	searchText.setLength(0);
                }
            }
            // 1st RES follows the same rules as select but uses res1st. When the queue was empty
            // it also starts playing and toggles the number keyboard shut with selectSong(false).
            if (command == KeyboardCommand.ONE_ST_RES) {
                if (matchedSong != null) {
                   if (matchedSong.is_local) {
                        // check permission
                        if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID))) {
                            res1st(matchedSong);
                            number.replace(0, 6, "000000");
                            lblNumber.setText(number);
                            lblMatchedSongName.setText("");
                            // update selected songs
                            selectedSongsAdapter.notifyDataSetChanged();
                            lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                + selectedSongsAdapter.getCount() + ")");
                            Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                            if (SongQueue.getInstance().count() == 1) {
                                play(matchedSong);
                                selectSong(false);
                            }
                        } else {
                            Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (Utils.hasConnection(this)) {
                            if (!matchedSong.is_free && BrideZoApplication.IS_EXPIRED) {
                                Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                            } else {
                                res1st(matchedSong);
                                number.replace(0, 6, "000000");
                                lblNumber.setText(number);
                                lblMatchedSongName.setText("");
                                // update selected songs
                                selectedSongsAdapter.notifyDataSetChanged();
                                lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                    + selectedSongsAdapter.getCount() + ")");
                                Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                                if (SongQueue.getInstance().count() == 1) {
                                    play(matchedSong);
                                    selectSong(false);
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                }
            }
            // end number keyboard
        } else if (isShowingSearch) {// search keyboard
            // DELETE removes the last search character if any and always refilters.
            if (command == KeyboardCommand.DELETE) {
                if (searchText.length() > 0) {
                    searchText.deleteCharAt(searchText.length() - 1);
                    txtSearch.setText(searchText);
                    txtSearch.setSelection(searchText.length());
                }
                filter();
            }
            if (command == KeyboardCommand.CANCEL) {
                searchText.setLength(0);
                txtSearch.setText(searchText);
                txtSearch.setSelection(searchText.length());
                filter();
            }
            // favorite
            if (command == KeyboardCommand.FAVORITE) {
                // In search mode FAVORITE only adds; a song already marked stays as it is. The
                // checked row indexes the current filtered list, and the current-song label turns
                // highlighted if that song is playing.
                int position = lvSongs.getCheckedItemPosition();
                if (position > -1 && lvSongs.getCount() > 0) {
                    Song song = Songs.getInstance().getSong(position);
                    if (!song.is_favorite) {
                        song.is_favorite = true;
                        Songs.update(song);
                        numberOfFavoriteSongs++;
                        lblFavoriteSongs.setText(getString(R.string.favorite_songs) + "(" + numberOfFavoriteSongs
                            + ")");
                        Song curSong = SongQueue.getInstance().peek();
                        if (curSong != null && curSong.number.equals(song.number)) {
                            lblFavorite.setTextColor(getResources().getColor(R.color.vitek));
                        }
                        Toast.makeText(this, R.string.add_favorite_success, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // RES
            if (command == KeyboardCommand.RES) {
                // RES on the checked row of the search list, with the usual local/online
                // reservation rules.
                int position = lvSongs.getCheckedItemPosition();
                if (position > -1 && lvSongs.getCount() > 0) {
                    Song song = Songs.getInstance().getSong(position);
                        if (song.is_local) {
                            // check permission
                            if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID))) {
                                res(song);
                                selectedSongsAdapter.notifyDataSetChanged();
                                lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                    + selectedSongsAdapter.getCount() + ")");
                                Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                                if (SongQueue.getInstance().count() == 1) {
                                    play(song);
                                }
                            } else {
                                Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (Utils.hasConnection(this)) {
                                if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                                    Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                                } else {
                                    res(song);
                                    selectedSongsAdapter.notifyDataSetChanged();
                                    lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                        + selectedSongsAdapter.getCount() + ")");
                                    Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                                    if (SongQueue.getInstance().count() == 1) {
                                        play(song);
                                    }
                                }
                            } else {
                                Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                }
            
            // 1st res
            if (command == KeyboardCommand.ONE_ST_RES) {
                // 1st RES on the checked row; on success the search buffer is emptied but the box
                // text is left until the next setText.
                int position = lvSongs.getCheckedItemPosition();
                if (position > -1 && lvSongs.getCount() > 0) {
                    Song song = Songs.getInstance().getSong(position);
                        if (song.is_local) {
                            // check permission
                            if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID))) {
                                res1st(song);
                                selectedSongsAdapter.notifyDataSetChanged();
                                lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                    + selectedSongsAdapter.getCount() + ")");
                                Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                                if (SongQueue.getInstance().count() == 1) {
                                    play(song);
                                }
                                // empty text
                                if (searchText.length() > 0) {
                                    searchText.setLength(0);
                                }
                            } else {
                                Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (Utils.hasConnection(this)) {
                                if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                                    Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                                } else {
                                    res1st(song);
                                    selectedSongsAdapter.notifyDataSetChanged();
                                    lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                        + selectedSongsAdapter.getCount() + ")");
                                    Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                                    if (SongQueue.getInstance().count() == 1) {
                                        play(song);
                                    }
                                    // empty text
                                    if (searchText.length() > 0) {
                                        searchText.setLength(0);
                                    }
                                }
                            } else {
                                Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                }
            }
    }

    /**
     * Asks Songs to rebuild its filtered list from every current filter field; both list adapters
     * read that list, so both refresh, and the first row is checked and scrolled to.
     */
    private void filter() {
        Songs.getInstance().filter(filterNumber, title, filterLanguage, singer, null, genre, filterFree, null,
            filterFavorite, filterNew, filterLocalKaraoke, sortByTitle);
        songsAdapter.notifyDataSetChanged();
        lvSongs.setItemChecked(0, true);
        lvSongs.setSelection(0);
    }

    /**
     * on click
     */
    @Override
    public void onClick(View v) {
        // reset
        handler.removeMessages(HIDE_MENU);
        handler.sendMessageDelayed(handler.obtainMessage(HIDE_MENU), HIDE_MENU_TIME);

        // The close buttons share cases with their open buttons because those methods toggle their
        // popup.
        int id = v.getId();
        switch (id) {
            case R.id.btnSelectedSongs:
            case R.id.btnSelectedClose:
                showSelectedSongs();
                break;
            case R.id.btnFavoriteSongs:
            case R.id.btnFavoriteClose:
                showFavoriteSongs();
                break;
            case R.id.btnSettings:
                // Settings and Help open only when nothing is playing (paused, stopped or empty
                // queue), so a song is never cut off by leaving the screen.
                if (state == STATE_PAUSED || state == STATE_STOPPED || SongQueue.getInstance().isEmpty()) {
                    goToSettings();
                }
                break;
            case R.id.btnSearch:
            case R.id.btnListClose:
                search();
                break;
            case R.id.btnHelp:
                if (state == STATE_PAUSED || state == STATE_STOPPED || SongQueue.getInstance().isEmpty()) {
                    goToHelp();
                }
                break;
            case R.id.btnPlayPause:
                playPause();
                break;
            // The pending audio task is cancelled before stopKaraoke so that a download finishing
            // late cannot start playback.
            case R.id.btnStop:
                // cancel play audio task
                cancelPlayAudio();
                stopKaraoke();
                break;
            // Next: cancel any download, stop the current player, then drop the head and play the
            // following song.
            case R.id.btnNext:
                // remove msg
                cancelPlayAudio();
                stop();
                playNextSong();
                break;
            case R.id.btnVolume:
                onOffVolume();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnFavorite:
                addToFavorite();
                break;
            case R.id.btnApplause:
                applause();
                break;
            case R.id.btnSingerVoice:
                onOffSingerVoice();
                break;
            case R.id.btnNumberKeyboard:
                selectSong(false);
                break;
            case R.id.btnFavoriteRes:
                favoriteRes();
                break;
            case R.id.btnFavorite1stRes:
                favorite1stRes();
                break;
            case R.id.btnRemoveFavorite:
                favoriteRemove();
                break;
            case R.id.btnQueueMoveUp:
                queueMoveUp();
                break;
            case R.id.btnQueueMoveDown:
                queueMoveDown();
                break;
            case R.id.btnQueueMoveFirst:
                queueMoveFirst();
                break;
            case R.id.btnQueueDelete:
                queueDelete();
                break;

            default:
                break;
        }
    }

    /**
     * Muting sets the music stream to 0 but leaves the seek bar where it was, so unmuting restores
     * the seek bar's value. Moving the seek bar also cancels mute.
     */
    private void onOffVolume() {
        if (isMute) {
            btnVolume.setBackgroundResource(R.drawable.ic_volume_on);
            int curVolume = volumnControl.getProgress();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
        } else {
            btnVolume.setBackgroundResource(R.drawable.ic_volume_mute);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        isMute = !isMute;
    }

    /**
     * delete
     */
    public void queueDelete() {
        // The code maps booking list row i to queue index i + 1, so index 0, the head that peek
        // treats as the current song, cannot be deleted here. Exceptions from the queue are
        // printed and ignored.
        try {
            int position = lvSelectedSongs.getCheckedItemPosition();
            if (position > -1 && lvSelectedSongs.getCount() > 0) {
                SongQueue.getInstance().remove(position + 1);
                selectedSongsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * move first
     */
    public void queueMoveFirst() {
        // Row 0 is already first after the playing song, so only rows above 0 move. Example: row 3
        // moves queue index 4 to the front of the waiting songs, and the check moves to row 0.
        try {
            int position = lvSelectedSongs.getCheckedItemPosition();
            if (position > 0) {
                SongQueue.getInstance().moveFirst(position + 1);
                lvSelectedSongs.setItemChecked(0, true);
                selectedSongsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * move up
     */
    public void queueMoveUp() {
        // Swaps the row with the one above. Example: row 2 swaps queue indexes 3 and 2, and the
        // check follows to row 1.
        try {
            int position = lvSelectedSongs.getCheckedItemPosition();
            if (position > 0) {
                SongQueue.getInstance().swap(position + 1, position);
                lvSelectedSongs.setItemChecked(position - 1, true);
                selectedSongsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * move down
     */
    public void queueMoveDown() {
        // Swaps the row with the one below while it is not the last row. Example: row 1 swaps
        // queue indexes 2 and 3, and the check follows to row 2.
        try {
            int position = lvSelectedSongs.getCheckedItemPosition();
            if (position < lvSelectedSongs.getCount() - 1) {
                SongQueue.getInstance().swap(position + 1, position + 2);
                lvSelectedSongs.setItemChecked(position + 1, true);
                selectedSongsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the checked song from favorites, saves it, and refilters with filterFavorite true so
     * the row disappears and the first row is checked; the count and the current-song label
     * follow.
     */
    private void favoriteRemove() {
        int position = lvFavoriteSongs.getCheckedItemPosition();
        if (position > -1 && lvFavoriteSongs.getCount() > 0) {
            Song favoriteSong = Songs.getInstance().getSong(position);
            if (favoriteSong.is_favorite) {
                favoriteSong.is_favorite = false;
                Songs.update(favoriteSong);
                filterFavorite = true;
                filter();
                lvFavoriteSongs.setItemChecked(0, true);
                numberOfFavoriteSongs--;
                lblFavoriteSongs.setText(getString(R.string.favorite_songs) + "(" + numberOfFavoriteSongs
                    + ")");
                Song curSong = SongQueue.getInstance().peek();
                if (curSong != null && curSong.number.equals(favoriteSong.number)) {
                    lblFavorite.setTextColor(getResources().getColor(R.color.white));
                }
                Toast.makeText(this, R.string.remove_favorite_success, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only acts with a queued song. For PLAYING or PAUSED it asks the player that fits the head
     * song's type whether it is playing, then pauses or resumes. For STOPPED it starts the next
     * song, since the stopped head is dropped by playNextSong.
     */
    private void playPause() {
        if (!SongQueue.getInstance().isEmpty()) {
            // pause
            if (state == STATE_PAUSED || state == STATE_PLAYING) {
                Song s = SongQueue.getInstance().peek();
                if (s.karaoke_type.equalsIgnoreCase("mtv")) {
                    if (vitekPlayer.isPlaying()) {
                        pause(false);
                    } else {
                        resume(false);
                    }
                } else {
                    if (player.isPlaying()) {
                        // For audio the pause position is also saved to a preference, so
                        // onPostExecute seeks there if the activity is recreated; resuming clears
                        // it.
                        Utils.saveIntPreference(this, "preference_paused_position", player.getCurrentPosition());
                        pause(false);
                    } else {
                        Utils.saveIntPreference(this, "preference_paused_position", 0);
                        resume(false);
                    }
                }
            } else if (state == STATE_STOPPED) {// start Next Song
                playNextSong();
            }
        }
    }

    /**
     * Remote play only resumes from PAUSED or starts the next song after a stop; unlike playPause
     * it never pauses.
     */
    private void remotePlay() {
        if (!SongQueue.getInstance().isEmpty()) {
            // pause
            if (state == STATE_PAUSED) {
                Song s = SongQueue.getInstance().peek();
                if (s.karaoke_type.equalsIgnoreCase("mtv")) {
                    resume(false);
                } else {
                    Utils.saveIntPreference(this, "preference_paused_position", 0);
                    resume(false);
                }
            } else if (state == STATE_STOPPED) {// start Next Song
                playNextSong();
            }
        }
    }

    /**
     * Remote pause acts only in PLAYING and only if the matching player is actually playing.
     */
    private void remotePause() {
        if (!SongQueue.getInstance().isEmpty()) {
            if (state == STATE_PLAYING) {
                Song s = SongQueue.getInstance().peek();
                if (s.karaoke_type.equalsIgnoreCase("mtv")) {
                    if (vitekPlayer.isPlaying()) {
                        pause(false);
                    }
                } else {
                    if (player.isPlaying()) {
                        Utils.saveIntPreference(this, "preference_paused_position", player.getCurrentPosition());
                        pause(false);
                    }
                }
            }
        }
    }

    /**
     * Reserves the checked favorite at the tail with the usual rules and starts it if the queue
     * was empty.
     */
    private void favoriteRes() {
        int position = lvFavoriteSongs.getCheckedItemPosition();
        if (position > -1 && lvFavoriteSongs.getCount() > 0) {
            Song song = Songs.getInstance().getSong(position);
            if (song.is_local) {
                // check permission
                if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID))) {
                    res(song);
                    selectedSongsAdapter.notifyDataSetChanged();
                    lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount()
                        + ")");
                    Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                    if (SongQueue.getInstance().count() == 1) {
                        play(song);
                    }
                } else {
                    Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                }
            } else {
                if (Utils.hasConnection(this)) {
                    if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                        Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                    } else {
                        res(song);
                        selectedSongsAdapter.notifyDataSetChanged();
                        lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                            + selectedSongsAdapter.getCount() + ")");
                        Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                        if (SongQueue.getInstance().count() == 1) {
                            play(song);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Same as favoriteRes but reserves through res1st.
     */
    private void favorite1stRes() {
        int position = lvFavoriteSongs.getCheckedItemPosition();
        if (position > -1 && lvFavoriteSongs.getCount() > 0) {
            Song song = Songs.getInstance().getSong(position);
            if (song.is_local) {
                // check permission
                if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID))) {
                    res1st(song);
                    selectedSongsAdapter.notifyDataSetChanged();
                    lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount()
                        + ")");
                    Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                    if (SongQueue.getInstance().count() == 1) {
                        play(song);
                    }
                } else {
                    Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                }
            } else {
                if (Utils.hasConnection(this)) {
                    if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                        Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                    } else {
                        res1st(song);
                        selectedSongsAdapter.notifyDataSetChanged();
                        lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                            + selectedSongsAdapter.getCount() + ")");
                        Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                        if (SongQueue.getInstance().count() == 1) {
                            play(song);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Acts only while a song is active. With just the current song queued it is dropped and the
     * keyboard opens. With more queued the head stays and state remains STOPPED, so play or next
     * then moves on through playNextSong, and Settings or Help drop it.
     */
    private void stopKaraoke() {
        if (state == STATE_PAUSED || state == STATE_PLAYING || state == STATE_PREPARED || state == STATE_PREPARING) {
            state = STATE_STOPPED;
            stop();
            // remove song from selected list
            if (SongQueue.getInstance().count() == 1) {
                SongQueue.getInstance().poll();
                // select song
                selectSong(true);
            }
            // update info
            selectedSongsAdapter.notifyDataSetChanged();
            lblSelectedSongs.setText(getString(R.string.bookingkist) + "(" + selectedSongsAdapter.getCount() + ")");
            songInfo.setVisibility(View.INVISIBLE);
            karaokeTextView.setAdapter(null);
            karaokeTextView.invalidate();
            songInfo.setVisibility(View.INVISIBLE);
            // check empty
            if (SongQueue.getInstance().isEmpty()) {
                // When the queue ends up empty the state returns to IDLE and the background comes
                // back; the video is restarted only if VitekPlayer is not already playing.
                state = STATE_IDLE;
                // show video background
                if (useVideoBackground) {
                    if (!vitekPlayer.isPlaying()) {
                        vitekPlayer.play(videoBackgroundPath, true);
                    }
                } else {
                    imgBackground.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Toggles the search popup after clearing the text and favorite filter and closing the other
     * popups. Closing it with an empty queue reopens the number keyboard so the user is always
     * asked to pick a song.
     */
    private void search() {
        searchText.setLength(0);
        txtSearch.setText(searchText);
        filterFavorite = null;
        txtSearch.requestFocus();
        filter();
        lvSongs.setItemChecked(0, true);
        popupSelectedSongs.setVisibility(View.INVISIBLE);
        isShowingSelectedSongs = false;
        popupFavoriteSongs.setVisibility(View.INVISIBLE);
        isShowingFavorite = false;
        // hide keyboard
        pleaseSelectSong.setVisibility(View.INVISIBLE);
        numberKeyboard.setVisibility(View.INVISIBLE);
        isShowingNumberKeyboard = false;
        if (isShowingSearch) {
            // reserve songs
            popupReserveSong.setVisibility(View.INVISIBLE);
            isShowingSearch = false;
            // check selected songs
            if (SongQueue.getInstance().isEmpty()) {
                numberKeyboard.setVisibility(View.VISIBLE);
                pleaseSelectSong.setVisibility(View.VISIBLE);
                isShowingNumberKeyboard = true;
            }
        } else {
            // show reserve songs
            popupReserveSong.setVisibility(View.VISIBLE);
            isShowingSearch = true;
        }
    }

    /**
     * Toggles the booking list, closing the other popups first; opening checks the first row so
     * the move and delete buttons have a target.
     */
    private void showSelectedSongs() {
        searchText.setLength(0);
        popupReserveSong.setVisibility(View.INVISIBLE);
        isShowingSearch = false;
        popupFavoriteSongs.setVisibility(View.INVISIBLE);
        isShowingFavorite = false;
        // hide keyboard
        pleaseSelectSong.setVisibility(View.INVISIBLE);
        numberKeyboard.setVisibility(View.INVISIBLE);
        isShowingNumberKeyboard = false;
        if (isShowingSelectedSongs) {
            // selected songs
            popupSelectedSongs.setVisibility(View.INVISIBLE);
            isShowingSelectedSongs = false;
            // check selected songs
            if (SongQueue.getInstance().isEmpty()) {
                numberKeyboard.setVisibility(View.VISIBLE);
                pleaseSelectSong.setVisibility(View.VISIBLE);
                isShowingNumberKeyboard = true;
            }
        } else {
            // show selected songs
            lvSelectedSongs.setItemChecked(0, true);
            popupSelectedSongs.setVisibility(View.VISIBLE);
            isShowingSelectedSongs = true;
        }
    }

    private void showFavoriteSongs() {
        searchText.setLength(0);
        txtSearch.setText(searchText);
        filterFavorite = true;
        // The favorites filter is applied before the toggle, so even after closing, the shared
        // song list stays limited to favorites until search or a spinner refilters it.
        filter();
        lvFavoriteSongs.setItemChecked(0, true);
        popupReserveSong.setVisibility(View.INVISIBLE);
        isShowingSearch = false;
        popupSelectedSongs.setVisibility(View.INVISIBLE);
        isShowingSelectedSongs = false;
        // hide keyboard
        pleaseSelectSong.setVisibility(View.INVISIBLE);
        numberKeyboard.setVisibility(View.INVISIBLE);
        isShowingNumberKeyboard = false;
        if (isShowingFavorite) {
            // favorite songs
            popupFavoriteSongs.setVisibility(View.INVISIBLE);
            isShowingFavorite = false;
            // check selected songs
            if (SongQueue.getInstance().isEmpty()) {
                numberKeyboard.setVisibility(View.VISIBLE);
                pleaseSelectSong.setVisibility(View.VISIBLE);
                isShowingNumberKeyboard = true;
            }
        } else {
            // show favorite songs
            popupFavoriteSongs.setVisibility(View.VISIBLE);
            isShowingFavorite = true;
        }
    }

    private void onOffSingerVoice() {
        Song song = SongQueue.getInstance().peek();
        if (song != null) {
            // video
            if (isVideo) {
                // Video switches between track 1 (karaoke) and track 0 (singer voice).
                if (hasSingerVoice) {// OFF
                    vitekPlayer.selectTrack(1);// karaoke
                    hasSingerVoice = false;
                    // update state
                    lblSingerVoice.setTextColor(getResources().getColor(R.color.white));
                } else {// ON
                    vitekPlayer.selectTrack(0);// singer voice
                    hasSingerVoice = true;
                    // update state
                    lblSingerVoice.setTextColor(getResources().getColor(R.color.vitek));
                }
            } else if (player != null && song != null && song.karaoke_type.equals("vocal")) {// audio
                // For "vocal" audio, off plays only the left channel and on plays both;
                // onPostExecute applies the same choice when a new song starts.
                if (hasSingerVoice) {// OFF
                    player.setVolume(1.0f, 0.0f);
                    hasSingerVoice = false;
                    // update state
                    lblSingerVoice.setTextColor(getResources().getColor(R.color.white));
                } else {// ON
                    player.setVolume(1.0f, 1.0f);
                    hasSingerVoice = true;
                    // update state
                    lblSingerVoice.setTextColor(getResources().getColor(R.color.vitek));
                }
            }
        }
    }

    /**
     * Closes the list popups and clears the typed number and match. With showKeyboard true the
     * number keyboard is forced open; with false it toggles, which is how it closes after the
     * first song is reserved.
     */
    private void selectSong(boolean showKeyboard) {
        // hide viewSongInfo
        songInfo.setVisibility(View.INVISIBLE);
        // selected song
        popupSelectedSongs.setVisibility(View.INVISIBLE);
        isShowingSelectedSongs = false;
        // add song
        popupReserveSong.setVisibility(View.INVISIBLE);
        isShowingSearch = false;
        // add favorite song
        popupFavoriteSongs.setVisibility(View.INVISIBLE);
        isShowingFavorite = false;
        // number keyboard
        number.replace(0, 6, "000000");
        lblNumber.setText(number);
        lblMatchedSongName.setText("");
        matchedSong = null;
        if (!showKeyboard) {
            if (isShowingNumberKeyboard) {
                numberKeyboard.setVisibility(View.INVISIBLE);
                pleaseSelectSong.setVisibility(View.INVISIBLE);
                isShowingNumberKeyboard = false;
            } else {
                numberKeyboard.setVisibility(View.VISIBLE);
                pleaseSelectSong.setVisibility(View.VISIBLE);
                isShowingNumberKeyboard = true;
            }
        } else {
            numberKeyboard.setVisibility(View.VISIBLE);
            pleaseSelectSong.setVisibility(View.VISIBLE);
            isShowingNumberKeyboard = true;
        }
    }

    // hide popup
    private void hidePopup() {
        // Closes every popup and the number keyboard without touching the bottom menu or the typed
        // number; ESC uses it.
        popupSelectedSongs.setVisibility(View.INVISIBLE);
        isShowingSelectedSongs = false;
        popupReserveSong.setVisibility(View.INVISIBLE);
        isShowingSearch = false;
        popupFavoriteSongs.setVisibility(View.INVISIBLE);
        isShowingFavorite = false;
        numberKeyboard.setVisibility(View.INVISIBLE);
        pleaseSelectSong.setVisibility(View.INVISIBLE);
        isShowingNumberKeyboard = false;
    }

    // addToFavorite
    private void addToFavorite() {
        // Flips the favorite flag of the song at the head of the queue and saves it. The counter,
        // label and toast change only when Songs.update reports success.
        Song song = SongQueue.getInstance().peek();
        if (song != null) {
            song.is_favorite = !song.is_favorite;
            if (Songs.update(song)) {
                if (song.is_favorite) {
                    numberOfFavoriteSongs++;
                    lblFavoriteSongs.setText(getString(R.string.favorite_songs) + "(" + numberOfFavoriteSongs
                        + ")");
                    lblFavorite.setTextColor(getResources().getColor(R.color.vitek));
                    Toast.makeText(this, R.string.add_favorite_success, Toast.LENGTH_LONG).show();
                } else {
                    numberOfFavoriteSongs--;
                    lblFavoriteSongs.setText(getString(R.string.favorite_songs) + "(" + numberOfFavoriteSongs
                        + ")");
                    lblFavorite.setTextColor(getResources().getColor(R.color.white));
                    Toast.makeText(this, R.string.remove_favorite_success, Toast.LENGTH_LONG).show();
                }
                // refresh the favorite list
                if (isShowingFavorite) {
                    // If the favorites popup is open it is refiltered so the change shows at once.
                    filterFavorite = true;
                    filter();
                }
            } else {
                Toast.makeText(this, R.string.action_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    // select
    private void select() {
        // Needs a matched song and a number other than "000000". On success the number is reset,
        // and when the queue was empty the song starts and the keyboard toggles shut.
        if (matchedSong != null && !number.toString().equals("000000")) {
                if (matchedSong.is_local) {
                    // check permission
                    if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID))) {
                        res(matchedSong);
                        number.replace(0, 6, "000000");
                        lblNumber.setText(number);
                        lblMatchedSongName.setText("");
                        // update selected songs
                        selectedSongsAdapter.notifyDataSetChanged();
                        lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                            + selectedSongsAdapter.getCount() + ")");
                        Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                        if (SongQueue.getInstance().count() == 1) {
                            play(matchedSong);
                            selectSong(false);
                        }
                    } else {
                        Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.hasConnection(this)) {
                        if (!matchedSong.is_free && BrideZoApplication.IS_EXPIRED) {
                            Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                        } else {
                            res(matchedSong);
                            number.replace(0, 6, "000000");
                            lblNumber.setText(number);
                            lblMatchedSongName.setText("");
                            // update selected songs
                            selectedSongsAdapter.notifyDataSetChanged();
                            lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                + selectedSongsAdapter.getCount() + ")");
                            Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                            if (SongQueue.getInstance().count() == 1) {
                                play(matchedSong);
                                selectSong(false);
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
    }

    /**
     * Remote version of select: the number comes from the message, so there is no typed number to
     * reset. "000000" and unknown numbers are ignored.
     */
    private void remoteSelect(String num) {
        Song song = Songs.getInstance().find(num);
        if (song != null && !num.equals("000000")) {
                if (song.is_local) {
                    // check permission
                    if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID))) {
                        res(song);
                        // update selected songs
                        selectedSongsAdapter.notifyDataSetChanged();
                        lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                            + selectedSongsAdapter.getCount() + ")");
                        Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                        if (SongQueue.getInstance().count() == 1) {
                            play(song);
                            selectSong(false);
                        }
                    } else {
                        Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.hasConnection(this)) {
                        if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                            Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                        } else {
                            res(song);
                            // update selected songs
                            selectedSongsAdapter.notifyDataSetChanged();
                            lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                + selectedSongsAdapter.getCount() + ")");
                            Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                            if (SongQueue.getInstance().count() == 1) {
                                play(song);
                                selectSong(false);
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
    }

    /**
     * Remote version of 1st RES, with the same checks as remoteSelect but reserving through
     * res1st.
     */
    private void remote1stRes(String num) {
        Song song = Songs.getInstance().find(num);
        if (song != null && !num.equals("000000")) {
                if (song.is_local) {
                    // check permission
                    if (VitekDeviceList.exists(Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID))) {
                        res1st(song);
                        // update selected songs
                        selectedSongsAdapter.notifyDataSetChanged();
                        lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                            + selectedSongsAdapter.getCount() + ")");
                        Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                        if (SongQueue.getInstance().count() == 1) {
                            play(song);
                            selectSong(false);
                        }
                    } else {
                        Toast.makeText(this, R.string.require_permission, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.hasConnection(this)) {
                        if (!song.is_free && BrideZoApplication.IS_EXPIRED) {
                            Toast.makeText(this, R.string.payment_require, Toast.LENGTH_LONG).show();
                        } else {
                            res1st(song);
                            // update selected songs
                            selectedSongsAdapter.notifyDataSetChanged();
                            lblSelectedSongs.setText(getString(R.string.bookingkist) + "("
                                + selectedSongsAdapter.getCount() + ")");
                            Toast.makeText(this, R.string.song_registered, Toast.LENGTH_SHORT).show();
                            if (SongQueue.getInstance().count() == 1) {
                                play(song);
                                selectSong(false);
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.required_internet_for_online_song, Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
    }

    /**
     * on touch event
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // reset
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press restarts the hide timer; returning false lets the list or spinner
            // handle the touch as usual.
            handler.removeMessages(HIDE_MENU);
            handler.sendMessageDelayed(handler.obtainMessage(HIDE_MENU), HIDE_MENU_TIME);
        }
        return false;
    }

    /**
     * cancel download and play audio
     */
    private void cancelPlayAudio() {
        // Only sets the task's flag: the download still runs, but onPostExecute then skips
        // playback.
        if (playAudioTask != null) {
            playAudioTask.cancelPlay();
            playAudioTask = null;
        }
    }

    /**
     * Prepares and starts one audio song. onPreExecute reads the queue head and shows the
     * downloading status. doInBackground gets the audio and lyric files into the cache, reads the
     * lyric and parses it into the activity's adapter field. onPostExecute plays the file and
     * starts the lyric loop, unless cancelPlay was called.
     */
    public class DownloadAndPlayAudioKaraoke extends AsyncTask<Void, Integer, Boolean> {
        private boolean isCancelled = false;
        private String karaokeFile;
        private Song song;

        /**
         * A flag of this task's own, not AsyncTask cancellation; onPostExecute checks it on the UI
         * thread.
         */
        public void cancelPlay() {
            this.isCancelled = true;
        }

        /**
         * Restores the background if the previous song was MTV, and shows the song info card
         * unless the number keyboard is open.
         */
        @Override
        protected void onPreExecute() {
            karaokeTextView.setVisibility(View.VISIBLE);
            if (useVideoBackground) {
                if (prevSong != null && prevSong.karaoke_type.equalsIgnoreCase("mtv")) {
                    imgBackground.setVisibility(View.INVISIBLE);
                    vitekPlayer.play(videoBackgroundPath, true);
                }
            } else {
                imgBackground.setVisibility(View.VISIBLE);
            }
            // show viewSongInfo
            if (isShowingNumberKeyboard) {
                songInfo.setVisibility(View.INVISIBLE);
            } else {
                songInfo.setVisibility(View.VISIBLE);
            }
            // The head is read here, on the UI thread, and kept in the task, so later queue
            // changes do not change which song this task plays.
            song = SongQueue.getInstance().peek();
            lblStatus.setText(getResources().getString(R.string.downloading));
            imgStatus.setVisibility(View.GONE);
            pbDownloading.setVisibility(View.VISIBLE);
            // show song info
            lblSongTitle.setText(song.title);
            lblSongMusicBy.setText(getString(R.string.music_by) + " " + song.music_by);
            lblSongLyricBy.setText(getString(R.string.lyric_by) + " " + song.lyric_by);
            lblSongSinger.setText(getString(R.string.singer) + " " + song.singer);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Files are always written to fixed "_current" names in the cache directory, so each
            // song overwrites the previous one.
            String cacheDir = getCacheDir().getAbsolutePath() + "/";
            String extension = null;
            // Chosen from the file name without regard to case; anything not ending in ".mid" is
            // treated as ".mp3", and local songs use ".tmp".
            if (song.karaoke_file.toLowerCase().endsWith(".mid")) {
                extension = ".mid";
            } else {
                extension = ".mp3";
            }
            String lyric = null;
            try {
                // Local songs are written into the cache by LocalDataManager; online songs are
                // downloaded, then run through this task's copyAndDecode into the same fixed
                // names.
                if (song.is_local) {
                    extension = ".tmp";
                    // decrypt
                    if (LocalDataManager.getInstance().copyAndDecode(cacheDir, song.number)) {
                        karaokeFile = cacheDir + "_current" + extension;
                        String lyricFile = cacheDir + "_current.txt";
                        // Start to read file
                        File file = new File(lyricFile);
                        InputStream is = new FileInputStream(file);
                        // The lyric file is read as UTF-16, one line at a time, and joined with
                        // '\n'.
                        InputStreamReader isr =  new InputStreamReader(is, "UTF-16");
                        StringBuilder text = new StringBuilder();
                        BufferedReader br = new BufferedReader(isr);
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                        is.close();
                        isr.close();
                        br.close();
                        lyric = text.toString();
                    }
                } else {
                    // DOWNLOAD LYRIC
                    String lyricFile = LyricDownloader.download(song);
                    // DOWNLOAD AUDIO
                    karaokeFile = AudioDownloader.download(song);
                    // decrypt
                    if (copyAndDecode(cacheDir, karaokeFile, lyricFile, extension)) {
                        karaokeFile = cacheDir + "_current" + extension;
                        String lyricFile1 = cacheDir + "_current.txt";
                        // Start to read file
                        File file = new File(lyricFile1);
                        InputStream is = new FileInputStream(file);
                        InputStreamReader isr =  new InputStreamReader(is, "UTF-16");
                        StringBuilder text = new StringBuilder();
                        BufferedReader br = new BufferedReader(isr);
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                        is.close();
                        isr.close();
                        br.close();
                        lyric = text.toString();
                    }
                }
                // An empty or missing lyric makes the task return false, which onPostExecute
                // treats as a play error.
                if (!Utils.isNullOrEmpty(lyric)) {
                    adapter = new KaraokeTextAdapter();
                    adapter.parse(lyric);
                    // recorded songs play from their own file
                    if (song.karaoke_file.contains("/vitek/record")) {
                        // Songs whose file path contains "/vitek/record" play from that path
                        // instead of the cache copy, while still using the parsed lyric.
                        karaokeFile = song.karaoke_file;
                    }
                    return true;
                }
            } catch (Exception ex) {
                Log.d("KARAOKE", ex.getMessage(), ex);
            }
            // Any exception is logged and ends here as false, so onPostExecute reports a play
            // error.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // A cancelled task does nothing at all, not even resetting the status labels.
            if (!isCancelled) {
                lblStatus.setText(getResources().getString(R.string.playing));
                imgStatus.setVisibility(View.VISIBLE);
                pbDownloading.setVisibility(View.GONE);
                if (res) {
                    // start download next song
                    Song nextSong = SongQueue.getInstance().getNextSong();
                    // The song after this one is fetched while this one plays; downloadNextSong
                    // also skips MTV songs.
                    if (nextSong != null && !nextSong.is_local) {
                        downloadNextSong(nextSong);
                    }
                    // set initial state
                    karaokeTextView.setAdapter(adapter);
                    try {
                        // A saved pause position is read before the player is reset and applied
                        // once: it is cleared as soon as it is used. Example: a song paused at
                        // 83000 ms whose activity is recreated seeks to 83000 after start.
                        int seekTo = Utils.getIntPreference(SingKaraokeActivity.this,
                            "preference_paused_position");
                        player.reset();
                        player.setDataSource(karaokeFile);
                        // For "vocal" songs with the singer's voice off, only the left channel
                        // plays, matching onOffSingerVoice.
                        if (song.karaoke_type.equalsIgnoreCase("vocal")) {
                            if (hasSingerVoice) {
                                player.setVolume(1, 1);
                            } else {
                                player.setVolume(1.0f, 0.0f);
                            }
                        } else {
                            player.setVolume(1, 1);
                        }
                        // prepare runs synchronously on the UI thread; any failure from reset to
                        // seek goes to onPlayError.
                        player.prepare();
                        player.start();
                        btnPlayPause.setBackgroundResource(R.drawable.ic_pause);
                        if (seekTo > 0) {
                            Utils.saveIntPreference(SingKaraokeActivity.this, "preference_paused_position", 0);
                            player.seekTo(seekTo);
                        }
                        // reset player time
                        prevPlayerPosition = -1;
                        // -1 never matches a real position, so the first lyric tick takes the
                        // player's value as the new baseline.
                        handler.obtainMessage(UPDATE_KARAOKE_TEXT).sendToTarget();
                    } catch (Exception e) {
                        onPlayError();
                    }
                } else {
                    onPlayError();
                }
            }
        }

        /**
         * Copies the downloaded audio and then the lyric into the cache under the fixed "_current"
         * names, applying the same byte transform to both. It returns false if either file fails.
         */
        private boolean copyAndDecode(String cacheDir, String fileName, String lyricFile, String extension) {
            try {
                // karaoke
                String inFileName = fileName;
                String outFileName = cacheDir + "_current" + extension;
                InputStream mInput = new FileInputStream(inFileName);
                OutputStream mOutput = new FileOutputStream(outFileName);
                // One 8192-byte buffer is reused for both files; the loops stop when read returns
                // 0 or -1.
                byte[] mBuffer = new byte[8192];
                int mLength;
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    for (int i = 0; i < mLength; i++) {
                        // A Java byte holds -128 to 127, so the first step always adds 128, which
                        // wraps and toggles the top bit. The second step subtracts 1 from odd
                        // values and adds 1 to even ones, toggling the lowest bit. Example: 0x05
                        // becomes 0x85 and then 0x84.
                        mBuffer[i] += mBuffer[i] >= 128 ? -128 : 128;
                        mBuffer[i] += (mBuffer[i] & 1) == 1 ? -1 : 1;
                    }
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
                mOutput.close();
                mInput.close();
                // lyric
                inFileName = lyricFile;
                outFileName = cacheDir + "_current.txt";
                mInput = new FileInputStream(inFileName);
                mOutput = new FileOutputStream(outFileName);
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    for (int i = 0; i < mLength; i++) {
                        mBuffer[i] += mBuffer[i] >= 128 ? -128 : 128;
                        mBuffer[i] += (mBuffer[i] & 1) == 1 ? -1 : 1;
                    }
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
                mOutput.close();
                mInput.close();
                // done
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Any list scroll restarts the hide timer; the null check is needed because onDestroy clears
     * the handler.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // reset
        if (handler != null) {
            handler.removeMessages(HIDE_MENU);
            handler.sendMessageDelayed(handler.obtainMessage(HIDE_MENU), HIDE_MENU_TIME);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change to the search box, including setText from the key handlers, rebuilds the
        // filter from scratch: only title is set, from Utils.convertToSearchText, and the other
        // text filters are cleared.
        filterNumber = null;
        title = null;
        singer = null;
        music_by = null;
        if (s != null && s.length() > 0) {
            String text = s.toString();
                title = Utils.convertToSearchText(text);
            }
        // filter
        filter();
    }

    /**
     * VitekPlayerListener
     */
    @Override
    public void onComplete(boolean isLooping) {
        // Ends of the looping background are ignored, and so is an end after a stop; a finished
        // MTV song goes through the same path as audio.
        if (!isLooping && state != STATE_STOPPED) {
            onCompletion(null);
        }
    }

    @Override
    public void onPrepared() {
    }

    /**
     * Errors from the looping background are ignored; a failing MTV song is handled like a failing
     * audio song.
     */
    @Override
    public void onError(int errorCode, boolean isLooping) {
        if (!isLooping) {
            onPlayError();
        }
    }

    /**
     * Handles the remote control keys; any other key goes to the default dispatch.
     * 
     * @param event The event to be dispatched.
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only remote keys are handled here; all other keys go to the default dispatch, whose
        // result is returned.
        boolean handled = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // remote keys
        if (RemoteKeyManager.isRemoteKey(keyCode)) {
            // real remote
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // play
                if (keyCode == RemoteKeyManager.KEYCODE_PLAY_PAUSE) {
                    // Play/pause, stop and next act on key release; the other remote keys act on
                    // press.
                    playPause();
                }
                // stop
                if (keyCode == RemoteKeyManager.KEYCODE_STOP) {
                    cancelPlayAudio();
                    stopKaraoke();
                }
                // cancel play audio task
                if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    // remove msg
                    cancelPlayAudio();
                    stop();
                    playNextSong();
                    // Returns at once after next so the same event does not reach the press
                    // handling below.
                    return handled;
                }
            }
            if (action == KeyEvent.ACTION_DOWN) {
                // handle event by remote
                if (RemoteKeyManager.isInputKey(keyCode)) {
                    // A digit pressed with no input popup open first opens the number keyboard, so
                    // the digit lands in the number buffer.
                    if (!isShowingNumberKeyboard && !isShowingSearch) {
                        if (RemoteKeyManager.isNumberKey(keyCode)) {
                            selectSong(true);
                        }
                    }
                    onKeyPress(RemoteKeyManager.getKeyValue(keyCode));
                } else {
                    // ESC closes the open popup. With nothing open it returns false without the
                    // default dispatch.
                    if (keyCode == KeyEvent.KEYCODE_ESCAPE) {// ESC
                        if (isShowingFavorite || isShowingNumberKeyboard || isShowingSearch || isShowingSelectedSongs) {
                            hidePopup();
                        } else {
                            return false;
                        }
                    }
                    // help
                    if (keyCode == KeyEvent.KEYCODE_F1) {
                        // F1 and F2 leave for Help and Settings even during playback, unlike the
                        // on-screen buttons, which require a paused, stopped or empty state.
                        goToHelp();
                    }
                    // settings
                    if (keyCode == KeyEvent.KEYCODE_F2) {
                        goToSettings();
                    }
                    // search
                    if (keyCode == KeyEvent.KEYCODE_F3) {
                        search();
                    }
                    // singer voice
                    if (keyCode == KeyEvent.KEYCODE_F4) {
                        onOffSingerVoice();
                    }
                    // favorite
                    if (keyCode == KeyEvent.KEYCODE_F5) {
                        // F5 marks the checked search row as favorite while searching, otherwise
                        // it toggles the current song.
                        if (isShowingSearch) {
                            onCommand(KeyboardCommand.FAVORITE);
                        } else {
                            addToFavorite();
                        }
                    }
                    // play
                    if (keyCode == KeyEvent.KEYCODE_F7) {
                        playPause();
                    }
                    // stop karaoke
                    if (keyCode == KeyEvent.KEYCODE_F8) {
                        cancelPlayAudio();
                        stopKaraoke();
                    }
                    // next
                    if (keyCode == KeyEvent.KEYCODE_F9) {
                        // remove msg
                        cancelPlayAudio();
                        stop();
                        playNextSong();
                    }
                    // volume
                    if (keyCode == KeyEvent.KEYCODE_F10) {
                        onOffVolume();
                    }
                    // F10 toggles mute; F11 and F12 step the volume through the seek bar.
                    if (keyCode == KeyEvent.KEYCODE_F11) {
                        volumeDown();
                    }
                    if (keyCode == KeyEvent.KEYCODE_F12) {
                        volumeUp();
                    }
                    // CANCEL
                    if (keyCode == KeyEvent.KEYCODE_BACKSLASH) {
                        onCommand(KeyboardCommand.CANCEL);
                    }
                    // DEL removes the last search character, or on the number keyboard clears the
                    // whole number.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (isShowingSearch) {
                            onCommand(KeyboardCommand.DELETE);
                        }
                        if (isShowingNumberKeyboard) {
                            onCommand(KeyboardCommand.CANCEL);
                        }
                    }
                    // RES
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // ENTER and DPAD center act as RES for whichever input popup is open.
                        onCommand(KeyboardCommand.RES);
                    }
                    // move up by 1 row
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up and down move the checked row by one in the open list and scroll it
                        // into view, stopping at the first and last rows; search and favorites
                        // share one branch and one adapter.
                        if (isShowingSearch || isShowingFavorite) {
                            ListView list = isShowingFavorite ? lvFavoriteSongs : lvSongs;
                            int position = list.getCheckedItemPosition();
                            if (position > 0) {
                                list.setItemChecked(position - 1, true);
                                list.setSelection(position - 1);
                            }
                        }
                        if (isShowingSelectedSongs) {
                            int position = lvSelectedSongs.getCheckedItemPosition();
                            if (position > 0) {
                                lvSelectedSongs.setItemChecked(position - 1, true);
                                lvSelectedSongs.setSelection(position - 1);
                            }
                        }
                    }
                    // move down by 1 row
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (isShowingSearch || isShowingFavorite) {
                            ListView list = isShowingFavorite ? lvFavoriteSongs : lvSongs;
                            int position = list.getCheckedItemPosition();
                            if (position < list.getCount() - 1) {
                                list.setItemChecked(position + 1, true);
                                list.setSelection(position + 1);
                            }
                        }
                        if (isShowingSelectedSongs) {
                            int position = lvSelectedSongs.getCheckedItemPosition();
                            if (position < lvSelectedSongs.getCount() - 1) {
                                lvSelectedSongs.setItemChecked(position + 1, true);
                                lvSelectedSongs.setSelection(position + 1);
                            }
                        }
                    }
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void volumeUp() {
        // Steps by a tenth of the maximum, using integer division, and clamps at the top. Example:
        // with a maximum of 15 the step is 1, so 15 presses go from 0 to full. setProgress
        // triggers the seek bar listener, which sets the stream volume.
        int progress = volumnControl.getProgress() + volumnControl.getMax() / 10;
        if (progress > volumnControl.getMax()) {
            progress = volumnControl.getMax();
        }
        volumnControl.setProgress(progress);
    }

    private void volumeDown() {
        // Mirror of volumeUp, clamped at 0.
        int progress = volumnControl.getProgress() - volumnControl.getMax() / 10;
        if (progress < 0) {
            progress = 0;
        }
        volumnControl.setProgress(progress);
    }

    /**
     * Starts the remote listener on Constants.PORT with this activity's handler, so its REMOTE_*
     * messages reach the handler switch. If the socket fails the error is printed and remoteThread
     * stays null.
     */
    public void openConnection() {
        try {
           remoteThread = new RemoteThread(Constants.PORT, handler);
           remoteThread.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only disconnects if openConnection succeeded; onDestroy calls this before dropping the
     * handler.
     */
    public void closeConnection() {
        if (remoteThread != null) {
            remoteThread.disconnect();
        }
    }

}
